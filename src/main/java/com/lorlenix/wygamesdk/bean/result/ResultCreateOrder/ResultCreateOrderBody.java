package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to order creation, filled by JsonBeanMapper; Serializable because the pay dialog passes it in a Bundle:
 * {"status","errmsg","order":{"id","pay_method":[...]}}
 */
public class ResultCreateOrderBody implements Serializable {

    /**
     * Field names are the JSON keys; renaming one leaves that field null after mapping.
     */
    private String status;
    private String errmsg;
    private Order order;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Must stay Serializable, as must ResultCreateOrderPaymentMethod, or writing the body into the
     * Bundle throws NotSerializableException.
     */
    public static class Order implements Serializable {

        private String id;
        /**
         * Null when the answer has no "pay_method" array; the list instance is serialized with the
         * body, so it must be serializable too.
         */
        private List<ResultCreateOrderPaymentMethod> pay_method;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<ResultCreateOrderPaymentMethod> getPay_method() {
            return pay_method;
        }

        public void setPay_method(List<ResultCreateOrderPaymentMethod> pay_method) {
            this.pay_method = pay_method;
        }
    }
}
