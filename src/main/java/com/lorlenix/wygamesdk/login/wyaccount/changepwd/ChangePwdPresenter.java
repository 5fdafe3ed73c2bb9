/*
 * Checks and submits a password change. It reads both fields from the view, rejects short input
 * and sends MD5 hashes through the repository. On an "ok" status it closes the view, removes the
 * floating UI, signals logout, stores the new hash and switches account one second later. The view
 * and the repository come in through the constructor.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Handler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.result.ResultChangePwd.ResultChangePwdBody;
import com.lorlenix.wygamesdk.common.CommonSdk;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.report.AccountDatabase;
import com.lorlenix.wygamesdk.utils.CryptoUtils;
import com.lorlenix.wygamesdk.utils.GzipCodec;
import com.lorlenix.wygamesdk.utils.JsonFormatter;
import com.lorlenix.wygamesdk.utils.Logger;
import com.lorlenix.wygamesdk.utils.ResUtils;

import okhttp3.ResponseBody;

public class ChangePwdPresenter implements ChangePwdContract.LoginPresenter {

    private ChangePwdContract.LoginView view;

    private ChangePwdContract.LoginRepository model;

    /**
     * Registers itself with the view during construction, so the view has its presenter as soon as
     * this object exists.
     */
    public ChangePwdPresenter(ChangePwdContract.LoginView view, ChangePwdContract.LoginRepository model) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
    }

    @Override
    public void changePwd() {
        String oldPwd = view.getOldPwd();
        String newPwd = view.getNewPwd();
        // Both trimmed passwords must be at least the pwd_min_length integer resource long. If
        // either is shorter, the length tip is shown and no request is sent. For example, with a
        // minimum of 6, an old password of 5 characters stops here even when the new one is long
        // enough.
        if (newPwd.length() < ResUtils.getInteger(ResUtils.getResId("pwd_min_length", "integer")) || oldPwd.length() < ResUtils.getInteger(ResUtils.getResId("pwd_min_length", "integer"))) {
            view.showTips(ResUtils.getString(ResUtils.getResId("pwd_length", "string")));
            return;
        }
        // Only these hashes leave the method: the repository and the account database get the MD5
        // strings, never the typed text.
        final String oldMd5Pwd = CryptoUtils.md5(oldPwd);
        final String md5Pwd = CryptoUtils.md5(newPwd);
        model.changePwd(oldMd5Pwd, md5Pwd, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // onNext hands every body to this method. It decompresses the body through GzipCodec
            // and parses it into ResultChangePwdBody. A null result, or any exception during
            // parsing or the success steps, shows the generic failure tip.
            public void handleResponse(ResponseBody responseBody) {
                try {
                    ResultChangePwdBody result = JsonFormatter.parse(GzipCodec.readResponseBody(responseBody),
                            ResultChangePwdBody.class);
                    if (result != null) {
                        if (result.getStatus().equals("ok")) {
                            view.closeChangePwd();

                            // 隐藏SDK Float悬浮球Sidebar
                            FloatingMagnetView.removeFloatBallSidebar();
                            // 隐藏所有Sdk对外浮动悬浮球UI
                            CommonSdk.removeFloatBall();

                            if (WyGame.sSwitchAccountListener != null) {
                                WyGame.sSwitchAccountListener.onLogout();
                            }

                            // 更新数据库保存的密码
                            AccountDatabase.updatePassword(GameConfig.uid, md5Pwd);
                            // The no-argument Handler is bound to the looper of the thread running
                            // this callback. It calls switchAccount after 1000 ms, once the logout
                            // steps above have run.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WyGame.switchAccount();
                                }
                            }, 1000);
                        } else {
                            // The server's error message is logged and shown to the user
                            // unchanged.
                            Logger.logLong(result.getErrmsg());
                            view.showTips(result.getErrmsg());
                        }
                    }else {
                        view.showTips(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logLong("Exception:" + e);
                    view.showTips(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));
                }
            }

            @Override
            public void onNext(ResponseBody o) {
                handleResponse(o);
            }

            @Override
            public void onError(Throwable e) {
                // Errors reported by the repository's stream show the same generic failure tip,
                // and nothing else is changed.
                view.showTips(ResUtils.getString(ResUtils.getResId("recover_pwd_fail", "string")));
            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void start() {

    }
}
