/*
 * Contract for the popup's view, model and presenter roles: the view shows messages, the model
 * submits an order to an observer callback, and the presenter adds nothing to its base.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup.dialog;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;

import okhttp3.ResponseBody;

public interface Popup {

    interface View extends BaseView<Presenter> {

        void showMsg(String msg);
    }

    interface Model {
        void createOrder(@NonNull PaymentInfo paymentInfo, Observer<ResponseBody> callback);
    }

    interface Presenter extends BasePresenter {
    }
}
