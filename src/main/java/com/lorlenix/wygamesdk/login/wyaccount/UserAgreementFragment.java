/*
 * Shows either the user agreement or the privacy policy, chosen by the "isUserPrivacy" argument.
 * When GameConfig holds a URL for that text, a background thread fetches it and posts the result
 * to a Handler, using message 0 for the agreement and 1 for the privacy policy. The Handler sets
 * the text on the TextView and uses the bundled raw resource instead when the fetch returns empty.
 * With no URL, the raw resource is shown at once. The back button either records that the privacy
 * policy was shown and reports a login result through CommonSdk, or simply goes back.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ScreenUtil;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class UserAgreementFragment extends BaseFragment implements View.OnClickListener{

    private TextView titleView;
    private LinearLayout rootLayout;
    private TextView agreementView;
    private TextView agreementTitleView;
    private Button backButton;
    /**
     * Read from the arguments in onCreateView before initViews, which uses it to pick the title,
     * the URL and the fallback text.
     */
    private boolean isUserPrivacy = false;
    /**
     * Stays null when no arguments were given; used only when the privacy page reports the login
     * result.
     */
    private AccountInfo accountInfo;

    /**
     * Built with the no-argument Handler constructor, so it runs handleMessage on the looper of
     * the thread that creates the fragment, not on the fetch thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String result = (String) msg.obj;
                    // A null or empty fetch result falls back to the bundled agreement text; in
                    // both branches the view is made scrollable.
                    if (!TextUtils.isEmpty(result)) {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(result);
                    } else {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(MarqueTextView.readRawResource("wy_user_agreement"));
                    }
                    break;
                // Privacy-policy result, with the same fallback pattern using the bundled privacy
                // text.
                case 1:
                    String result1 = (String) msg.obj;
                    if (!TextUtils.isEmpty(result1)) {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(result1);
                    } else {
                        agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementView.setText(MarqueTextView.readRawResource("wy_user_privacy"));
                    }
                    break;
            }
        }
    };

    public static UserAgreementFragment newInstance() {
        return new UserAgreementFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view are ignored.
        if (v.getId() == ResUtils.getResId("back_login", "id")){
            if (isUserPrivacy) {
                // In privacy mode, leaving stores "wy_user_privacy_is_show" as true and then
                // reports a successful login with the passed account and an empty message, instead
                // of going back.
                SpUtils.getInstance().put("wy_user_privacy_is_show", true);
                CommonSdk.onLoginViewResult(true, accountInfo, "");
            } else {
                goBack();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_user_agreement", "layout"), container, false);
        view.setOnTouchListener(this);

        // Arguments must be read before initViews, because it branches on isUserPrivacy.
        if (getArguments() != null){
            isUserPrivacy = getArguments().getBoolean("isUserPrivacy", false);
            // The account is stored under a key taken from the "key_account_info" string resource.
            accountInfo = getArguments().getParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")));
        }
        initViews(view);

        return view;
    }

    private void initViews(View view){
        rootLayout = (LinearLayout) view.findViewById(ResUtils.getResId("root_ll", "id"));
        agreementTitleView = (TextView) view.findViewById(ResUtils.getResId("wy_user_agreement_title_tv", "id"));
        titleView = (TextView) view.findViewById(ResUtils.getResId("title_tv", "id"));
        agreementView = (TextView) view.findViewById(ResUtils.getResId("wy_user_agreement_tv", "id"));
        backButton = (Button) view.findViewById(ResUtils.getResId("back_login", "id"));
        backButton.setOnClickListener(this);
        if (isUserPrivacy) {
            agreementTitleView.setText(ResUtils.getString(ResUtils.getResId("wk_user_privacy", "string")));

            // The network fetch runs on a new thread and returns its text only through the handler
            // message, so the TextView is updated on the Handler's thread.
            if (!TextUtils.isEmpty(GameConfig.privacyUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = MarqueTextView.fetchUrlText(GameConfig.privacyUrl);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }).start();
            } else {
                agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                agreementView.setText(MarqueTextView.readRawResource("wy_user_privacy"));
            }
        } else {
            agreementTitleView.setText(ResUtils.getString(ResUtils.getResId("wy_user_agreement", "string")));

            if (!TextUtils.isEmpty(GameConfig.userAgreementUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = MarqueTextView.fetchUrlText(GameConfig.userAgreementUrl);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }).start();
            } else {
                agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
                agreementView.setText(MarqueTextView.readRawResource("wy_user_agreement"));
            }
        }

        // The header shows the app name, while the agreement title above shows which document is
        // open.
        titleView.setText(ScreenUtil.getAppName());
        // Only the root layout and the back button are passed to ViewUtils.adaptView.
        ViewUtils.adaptView(rootLayout);
        ViewUtils.adaptView(backButton);
    }

    /**
     * Only calls through to the base class; the fetch threads and queued handler messages are not
     * cancelled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
