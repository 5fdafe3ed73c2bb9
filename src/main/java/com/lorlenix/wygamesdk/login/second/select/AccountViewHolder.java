/*
 * One row of the saved-account list: bind sets the login-type icon and the account text on it. The
 * root view is cast to RelativeLayout, so the row layout's root must be one, or construction
 * throws ClassCastException.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public, like clearButton, so code outside the holder can reach the row and its clear button.
     */
    public RelativeLayout itemLayout;
    private ImageView iconView;
    private TextView accountText;
    public Button clearButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView;
        iconView = itemView.findViewById(ResUtils.getResId("account_type_icon_iv", "id"));
        accountText = itemView.findViewById(ResUtils.getResId("logged_in_account_tv", "id"));
        clearButton = itemView.findViewById(ResUtils.getResId("clear_btn", "id"));
    }

    /**
     * Unlike refreshAccountView, any login type that isn't visitor, account or
     * WeChat falls back to the phone icon, so a row never keeps a recycled icon.
     */
    public void bind(String account, String loginType) {
        // The resource string is the receiver of equals, so a null loginType matches nothing and
        // gets the phone icon.
        if (ResUtils.getString(ResUtils.getResId("login_type_visitor", "string")).equals(loginType)) {
            iconView.setImageResource(ResUtils.getResId("wy_iv_visitor_login_small", "drawable"));
        } else if (ResUtils.getString(ResUtils.getResId("login_type_wk_account", "string")).equals(loginType)) {
            iconView.setImageResource(ResUtils.getResId("wy_iv_wk_account_login_small", "drawable"));
        } else if (ResUtils.getString(ResUtils.getResId("wy_login_type_wx", "string")).equals(loginType)) {
            iconView.setImageResource(ResUtils.getResId("wy_iv_wx_login_small", "drawable"));
        } else {
            iconView.setImageResource(ResUtils.getResId("wy_iv_phone_login_small", "drawable"));
        }
        // Runs after the icon is set, on each bind of a recycled row.
        ViewUtils.adaptView(iconView);
        accountText.setText(account);
    }
}
