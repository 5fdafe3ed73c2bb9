package com.lorlenix.wygamesdk.bean.result.ResultCheckOrder;

/**
 * Answer to an order status check, filled by JsonBeanMapper:
 * {"status","errmsg","order":{"id","pay_status":"1 paid|0 pending"}}
 */
public class ResultCheckOrderBody {

    private String status;
    private String errmsg;
    /**
     * Null when the answer has no "order" object; check it before reading id or pay_status.
     */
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

    public static class Order {

        private String id;
        /**
         * This is a string, not a number: compare it with "1" or "0", with the literal first,
         * since it may be null.
         */
        private String pay_status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPay_status() {
            return pay_status;
        }

        public void setPay_status(String pay_status) {
            this.pay_status = pay_status;
        }
    }
}
