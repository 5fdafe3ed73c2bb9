/*
 * Lists payment methods from the row maps that LocalPayFragment builds, keyed by the view id names
 * of each row. chooseIndex tracks the checked row. Tapping a row reports its position to the
 * listener, sets chooseIndex and redraws the list, so only that row shows the checked icon and the
 * selected background. Each row caches its view lookups in a ViewHolder stored as the view's tag.
 */
package com.lorlenix.wygamesdk.pay.local;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlenix.wygamesdk.utils.ImageUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;
import java.util.Map;

public class PayMethodAdapter extends BaseAdapter {

    private List<Map<String, Object>> lists;
    private Context context;
    private int layoutId;

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnSelectListener listener;
    /**
     * Starts at 0 to match the fragment's initial selectedIndex. Only row clicks change it.
     */
    private int chooseIndex = 0;

    public PayMethodAdapter(List<Map<String, Object>> lists, Context context, int layoutId) {
        this.lists = lists;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public int getCount() {

        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, since the rows have no other key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new view is inflated and its child views are looked up once. A recycled view reuses
        // the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutId, null);

            holder.titleTv = convertView.findViewById(ResUtils.getResId("wy_pay_info_type_title", "id"));
            holder.mainLayout = convertView.findViewById(ResUtils.getResId("wy_pay_main_ry", "id"));
            holder.extendLayout = convertView.findViewById(ResUtils.getResId("wy_pay_info_type_extend_ly", "id"));
            holder.extend1Tv = convertView.findViewById(ResUtils.getResId("wy_pay_info_type_extend1", "id"));
            holder.extend2Tv = convertView.findViewById(ResUtils.getResId("wy_pay_info_type_extend2", "id"));
            holder.extend3Tv = convertView.findViewById(ResUtils.getResId("wy_pay_info_type_extend3", "id"));
            holder.leftIcon = convertView.findViewById(ResUtils.getResId("wy_pay_left_icon", "id"));
            holder.rightIcon = convertView.findViewById(ResUtils.getResId("wy_pay_right_icon", "id"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = lists.get(position);

        holder.titleTv.setText((String) map.get("wy_pay_info_type_title"));
        // Rows with no extend1 hide the extend area; extend2 is required before the three-part
        // form is shown. A row with only extend1 clears extend2 and extend3 of a recycled view.
        if (TextUtils.isEmpty((String) map.get("wy_pay_info_type_extend1"))) {
            holder.extendLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty((String) map.get("wy_pay_info_type_extend1")) && !TextUtils.isEmpty((String) map.get("wy_pay_info_type_extend2"))) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            holder.extend1Tv.setText((String) map.get("wy_pay_info_type_extend1"));
            holder.extend2Tv.setText((String) map.get("wy_pay_info_type_extend2"));
            holder.extend3Tv.setText((String) map.get("wy_pay_info_type_extend3"));
        } else if (!TextUtils.isEmpty((String) map.get("wy_pay_info_type_extend1"))) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            holder.extend1Tv.setText((String) map.get("wy_pay_info_type_extend1"));
            holder.extend2Tv.setText("");
            holder.extend3Tv.setText("");
        }

        // The left icon entry is the method's logo string, which ImageUtils loads into the view.
        ImageUtils.loadImage((String) map.get("wy_pay_left_icon"), holder.leftIcon);

        // Both states are set on every draw, so a recycled view does not keep the checked look of
        // the row it showed before.
        if (position == chooseIndex) {
            holder.rightIcon.setImageDrawable(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_iv_coupon_true", "drawable")));
            holder.mainLayout.setBackgroundResource(ResUtils.getResId("wy_coupon_select_list_bg", "drawable"));
        } else {
            holder.rightIcon.setImageDrawable(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_iv_pay_un_check", "drawable")));
            holder.mainLayout.setBackgroundResource(ResUtils.getResId("wy_coupon_un_select_list_bg", "drawable"));
        }
        // These locals capture this row's views for the click handler below.
        ImageView imageView = holder.rightIcon;
        RelativeLayout ry = holder.mainLayout;

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the tap first, then the row is marked at once.
                // notifyDataSetChanged then redraws every row from chooseIndex. For example, with
                // chooseIndex 0, tapping row 2 reports 2 and sets chooseIndex to 2. Row 0 redraws
                // unchecked and row 2 checked.
                listener.onSelect(v, position, true);

                imageView.setImageDrawable(ResUtils.getContext().getResources().getDrawable(ResUtils.getResId("wy_iv_coupon_true", "drawable")));
                ry.setBackgroundResource(ResUtils.getResId("wy_coupon_select_list_bg", "drawable"));
                chooseIndex = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    /**
     * This adapter always passes true for isCheck, because a tap only ever selects a row.
     */
    public interface OnSelectListener {
        void onSelect(View view, int position, boolean isCheck);
    }
}
