/*
 * Collects a real name and an ID card number, checks them locally, and submits them through
 * RetrofitUtils. The gzip-decoded JSON reply decides whether the game's WyGame.sIResultRealName
 * callback hears success or failure. The arguments are read in onCreateView before initViews runs,
 * so isCoerce is already known when the close button is set up. A successful submit and the close
 * button both end in onRealNameFinished. That method either opens the user agreement screen or
 * reports the login result to CommonSdk, depending on a stored preference flag.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import okhttp3.ResponseBody;

public class RealNameFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout container;
    private EditText nameInput, idCardInput;
    private Button finishButton;
    private ImageView closeButton;
    /**
     * Account taken from the arguments. The close path and the submit path both pass it on, and a
     * successful reply reports this field rather than the observer's own info.
     */
    private AccountInfo accountInfo;
    //  是否强制
    private boolean isCoerce = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getResId("wy_fragment_real_name", "layout"), container, false);
        view.setOnTouchListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The bundle keys are themselves string resources, so a caller must store its values
            // under the same resolved strings. SwitchLoggedinAccountFragment.showRealName does
            // this for both keys.
            accountInfo = bundle.getParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")));
            // getBoolean returns false when the key is absent, so the close button stays visible
            // unless the caller sets the flag.
            isCoerce = bundle.getBoolean(ResUtils.getString(ResUtils.getResId("wy_is_coerce", "string")));
        }
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taking focus lets this root view receive the key events that the listener below handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_UP returns true and is consumed here. Its ACTION_DOWN
                // and every other key event return false and pass on to other handlers.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initViews(View view) {
        container = view.findViewById(ResUtils.getResId("wy_real_name_ll", "id"));
        nameInput = view.findViewById(ResUtils.getResId("wy_real_name_et", "id"));
        idCardInput = view.findViewById(ResUtils.getResId("wy_real_id_card_et", "id"));
        finishButton = view.findViewById(ResUtils.getResId("finish_btn", "id"));
        closeButton = view.findViewById(ResUtils.getResId("close_real_name_btn", "id"));
        // With isCoerce set, the close button is removed, so this screen's own controls can end it
        // only through a successful submit.
        if (isCoerce) {
            closeButton.setVisibility(View.GONE);
        }
        MarqueTextView.hideSoftInputOnFocusLoss(idCardInput);
        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ViewUtils.adaptView(container);
        ViewUtils.adaptView(finishButton);
    }

    //提交
    private void submitRealName(AccountInfo info) {
        // Both inputs are trimmed, so whitespace-only entries count as empty. For example, "   "
        // becomes "" and takes the first branch.
        String cardNumber = getInputIdCard();
        String name = getInputName();
        // Empty fields and an ID number rejected by isIdCardValid show the same message, and
        // neither branch sends a request.
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(name)) {
            showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_correct_id_card_number", "string")));
        } else if (!ResUtils.isIdCardValid(cardNumber)) {
            showToast(ResUtils.getString(ResUtils.getResId("please_enter_the_correct_id_card_number", "string")));
        } else {   //  校验通过
            //  请求实名认证
            requestRealName(cardNumber, name, info);
        }
    }

    public void showToast(String tips) {
        ToastUtils.show(tips);
    }

    //   隐私协议ui协议
    public void showPrivacyAgreement(AccountInfo info) {
        //  显示隐私协议
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment fragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResUtils.getString(ResUtils.getResId("key_account_info", "string")), info);
            bundle.putBoolean("isUserPrivacy", true);
            fragment.setArguments(bundle);
            // The agreement fragment goes into the shared content_fl container, with the account
            // and isUserPrivacy=true in its arguments.
            FragmentUtils.addFragment(getFragmentManager(), fragment, ResUtils.getResId("content_fl", "id"));
        }
    }

    //   实名请求
    public void requestRealName(final String idCard, final String name, AccountInfo info) {
        // The request body is built from the ID number, the name and the account. onSubscribe
        // ignores its Disposable, so the request cannot be cancelled from here.
        RetrofitUtils.getInstance().realName(RequestBodyBuilder.getInstance().realNameRequest(idCard, name, info), new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Plain helper inside the anonymous observer, called only from onNext. It reads the
            // gzip body, parses it into ResultRealNameBody, and branches on the status.
            public void handleResponse(ResponseBody responseBody) {
                try {
                    final ResultRealNameBody returnValue =
                            JsonFormatter.parse(GzipCodec.readResponseBody(responseBody), ResultRealNameBody.class);
                    if (returnValue != null) {
                        // Only an exact "ok" status counts as success. Any other status sends the
                        // server's errmsg to onFail, to the log and to a toast.
                        if (returnValue.getStatus().equals("ok")) {
                            // Success reports the trimmed inputs captured when the request
                            // started, not whatever the fields hold now.
                            RealNameInfo info = new RealNameInfo(name, idCard);
                            if (WyGame.sIResultRealName != null) {
                                WyGame.sIResultRealName.onSuccess(info);
                            }
                            showToast(ResUtils.getString(ResUtils.getResId("wy_real_name_success", "string")));
                            //  回调
                            onRealNameFinished(true, accountInfo, "");
                            // Passing 0 for both animations turns off the enter and exit
                            // animations of the pending activity transition.
                            getActivity().overridePendingTransition(0, 0);
                        } else {
                            if (WyGame.sIResultRealName != null) {
                                WyGame.sIResultRealName.onFail(returnValue.getErrmsg());
                            }
                            Logger.logLong(returnValue.getErrmsg());
                            //  Toast提示
                            showToast(returnValue.getErrmsg());
                        }
                    } else {
                        // A reply that parses to null is treated as a network error, and the user
                        // sees the same text as a toast.
                        if (WyGame.sIResultRealName != null) {
                            WyGame.sIResultRealName.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                        }
                        showToast(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                    }
                } catch (Exception e) {
                    // Any exception while reading, parsing or handling the reply reaches the
                    // callback as the network-error text. Unlike the null-result branch, it shows
                    // no toast.
                    if (WyGame.sIResultRealName != null) {
                        WyGame.sIResultRealName.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                handleResponse(responseBody);
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors give the callback the same network-error text but show the user
                // nothing.
                if (WyGame.sIResultRealName != null) {
                    WyGame.sIResultRealName.onFail(ResUtils.getString(ResUtils.getResId("wy_net_work_error", "string")));
                }
                Log.e("DDDD", "实名认证错误，请检查");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //  关闭实名认证
    public void onRealNameFinished(boolean isSuccess, AccountInfo info, String ticket) {
        //  是否已显示隐私协议
        if (!SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            // Until the preference is set, finishing opens the agreement and returns without
            // calling CommonSdk.onLoginViewResult, so isSuccess and ticket are not delivered on
            // this path.
            showPrivacyAgreement(info);
            return;
        }
        CommonSdk.onLoginViewResult(isSuccess, info, ticket);
    }

    //  名字
    public String getInputName() {
        return nameInput.getText().toString().trim();
    }

    //  身份证号
    public String getInputIdCard() {
        return idCardInput.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name through ResUtils on each click and compared with the
        // clicked view's id.
        if (v.getId() == ResUtils.getResId("close_real_name_btn", "id")) {
            // Closing reports isSuccess true, as a successful submit does, with the argument
            // account and an empty ticket.
            onRealNameFinished(true, accountInfo, "");
        } else if (v.getId() == ResUtils.getResId("finish_btn", "id")) {
            submitRealName(accountInfo);
        }
    }
}
