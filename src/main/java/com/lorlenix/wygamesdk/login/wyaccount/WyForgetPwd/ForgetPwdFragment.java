/*
 * Shows the forgotten-password help screen. onCreateView binds the views, then onActivityCreated
 * hides or fills each contact row from GameConfig. onClick sends taps to a chat link, the phone
 * dialer or the service web page. A hidden triple tap on the customer icon adds
 * WyCheckInfoFragment into the content container. The clickTimes array is the only state kept from
 * one tap to the next.
 */
package com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout rootLayout,qLayout,phoneLayout;
    private TextView serviceTextView,qTextView,phoneTextView;
    private ImageView customerIconView,serviceIconView,qIconView,phoneIconView;
    private Button contactButton;

    /**
     * These three fields define the hidden gesture: clickLimit taps must land within clickInterval
     * milliseconds. The array holds the latest clickLimit tap times, oldest first, and starts as
     * all zeros.
     */
    private int clickLimit = 3;
    private long[] clickTimes = new long[clickLimit];
    private long clickInterval = 2000;

     @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_forget_pwd", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    /**
     * Each view is found by a name lookup through ResUtils, so every id string must exist in the
     * inflated layout. Only the contact button, the two contact text views and the customer icon
     * get this fragment as click listener.
     */
    private void initViews(View view){

        rootLayout = view.findViewById(ResUtils.getResId("root_ll","id"));
        qLayout = view.findViewById(ResUtils.getResId("please_call_customer_q_ll","id"));
        phoneLayout = view.findViewById(ResUtils.getResId("please_call_customer_phone_ll","id"));
        serviceTextView = view.findViewById(ResUtils.getResId("please_call_customer_service_tv","id"));
        qTextView = view.findViewById(ResUtils.getResId("please_call_customer_q_tv","id"));
        phoneTextView = view.findViewById(ResUtils.getResId("please_call_customer_phone_tv","id"));
        customerIconView = view.findViewById(ResUtils.getResId("wy_customer_icon_iv","id"));
        contactButton = view.findViewById(ResUtils.getResId("wy_contact_customer","id"));
        serviceIconView = view.findViewById(ResUtils.getResId("please_call_customer_service_iv","id"));
        qIconView = view.findViewById(ResUtils.getResId("please_call_customer_q_iv","id"));
        phoneIconView = view.findViewById(ResUtils.getResId("please_call_customer_phone_iv","id"));

        contactButton.setOnClickListener(this);
        qTextView.setOnClickListener(this);
        phoneTextView.setOnClickListener(this);
        customerIconView.setOnClickListener(this);

        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(contactButton);
        ViewUtils.adaptView(customerIconView);
        ViewUtils.adaptView(serviceIconView);
        ViewUtils.adaptView(qIconView);
        ViewUtils.adaptView(phoneIconView);
        ViewUtils.adaptView(serviceTextView);
        ViewUtils.adaptView(qTextView);
        ViewUtils.adaptView(phoneTextView);

    }

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    /**
     * Adds the info screen into the container found by the content_fl name, using this fragment's
     * FragmentManager.
     */
    private void openCheckInfo(){
         WyCheckInfoFragment wyCheckInfoFragment = WyCheckInfoFragment.newInstance();
         FragmentUtils.addFragment(getFragmentManager(),wyCheckInfoFragment,ResUtils.getResId("content_fl","id"));
    }

    /**
     * This runs after onCreateView, so the bound views already exist. Each contact option stays
     * visible only when its GameConfig value is non-empty, and TextUtils.isEmpty treats null as
     * empty. When a value is present, the text shown is a label from a string resource with the
     * configured value appended.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(TextUtils.isEmpty(GameConfig.customerServiceUrl)){
            contactButton.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(GameConfig.customerQq)){
            String head =  ResUtils.getString(ResUtils.getResId("wy_contact_customer_q","string"));
            qTextView.setText(head + GameConfig.customerQq);
        }else {
            qLayout.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(GameConfig.customerPhone)){
            String head =  ResUtils.getString(ResUtils.getResId("wy_contact_customer_service","string"));
            phoneTextView.setText(head + GameConfig.customerPhone);
        }else {
            phoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ResUtils.getResId("back_login","id")){
            getFragmentManager().popBackStack();
        }
        else if(view.getId() == ResUtils.getResId("please_call_customer_q_tv","id")){
            // The configured number is joined into a chat URI and opened with ACTION_VIEW. If no
            // installed app handles that URI, startActivity throws ActivityNotFoundException and a
            // long toast asks the user to check that the client is installed.
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin="+  GameConfig.customerQq + "&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (ActivityNotFoundException e){
                ToastUtils.showLong(ResUtils.getString(ResUtils.getResId("wy_check_client_install","string")));
            }
        }
        else if(view.getId() == ResUtils.getResId("please_call_customer_phone_tv","id")){
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // start the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ GameConfig.customerPhone)));
        }
        else if(view.getId() == ResUtils.getResId("wy_customer_icon_iv","id")){
            // Worked example: taps at uptime 10000, 10800 and 11500 ms leave the array as {10000,
            // 10800, 11500}. Since 10000 >= 11500 - 2000 = 9500, the info screen opens. After only
            // two taps the first slot is still 0, so the test fails.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            //实现数组往前移动1位
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            //数组末位赋值，记录当前点击时间 开机到现在的毫秒数，手机睡眠，则停止计时
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickInterval)) {
                openCheckInfo();
                //以上事件为，三击事件触发，然后创建新数组，以实现快速点击四下不会连续调用两次
                clickTimes = new long[clickLimit];
            }
        }
        else if(view.getId() == ResUtils.getResId("wy_contact_customer","id")){
            // The button is already hidden when the URL is empty; this check also stops a click
            // from opening the browser with no URL.
            if(!TextUtils.isEmpty(GameConfig.customerServiceUrl)){
               ResUtils.openBrowser(GameConfig.customerServiceUrl);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
