package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestBodyBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class ChangePwdModel implements ChangePwdContract.LoginRepository {

    @Override
    public void changePwd(String oldPwd, String newPwd, Observer<ResponseBody> callback) {
        // Both values are sent as given, so they must already be md5 values.
        RetrofitUtils.getInstance().changePwd(
                RequestBodyBuilder.getInstance().changePwdRequest(oldPwd, newPwd), callback);
    }
}
