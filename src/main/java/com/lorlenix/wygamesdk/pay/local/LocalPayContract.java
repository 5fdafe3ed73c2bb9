package com.lorlenix.wygamesdk.pay.local;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.result.ResultOrderExtra.ResultOrderExtraPopup;

import okhttp3.ResponseBody;

/**
 * Contract of the pay-method picker: the presenter asks the server for the order's extra step
 * (a popup) before the chosen method is paid.
 */
public interface LocalPayContract {

    interface PayMethodPresenter extends BasePresenter {
        /**
         * Only orderId and payType go to the server. payUrl and popupFlag are passed on so paying
         * can resume after the check.
         */
        void checkOrder(String orderId, String payType, String payUrl, String popupFlag);
    }

    interface OrderExtraRepository {
        /**
         * The answer, or any failure, arrives through callback.
         */
        void getOrderExtra(String orderId, String payType, Observer<ResponseBody> callback);
    }

    interface PayMethodView extends BaseView<PayMethodPresenter> {

        void dismissProgress();

        /**
         * Called when payment goes ahead directly, with the arguments given to checkOrder.
         */
        void handlePayResult(String payType, String payUrl, String popupFlag);

        /**
         * Receives the pay arguments so paying can resume after the popup.
         */
        void showPopup(ResultOrderExtraPopup popup, String payType, String payUrl, String popupFlag);
    }
}
