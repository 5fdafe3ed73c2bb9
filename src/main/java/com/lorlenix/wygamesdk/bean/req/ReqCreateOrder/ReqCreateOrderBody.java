package com.lorlenix.wygamesdk.bean.req.ReqCreateOrder;

/**
 * Order JSON that an H5 page hands to the SDK (wyPay / coinPay), filled by JsonBeanMapper:
 * {"order":{"server","item","item_id","role_id","role_level","role_name","cp_order_id","amount","cp_extra_info"},"user":{"id"}}
 */
public class ReqCreateOrderBody {

    /**
     * Field names here and below match the JSON keys in snake_case. Renaming a field breaks the
     * mapping.
     */
    private Order order;
    private User user;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class Order {
        private String server;
        private String item;
        private String item_id;
        private String role_id;
        private String role_level;
        private String role_name;
        private String cp_order_id;
        /**
         * The amount is kept as text, as the page sent it.
         */
        private String amount;
        /**
         * Passed back unchanged.
         */
        private String cp_extra_info;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getRole_id() {
            return role_id;
        }

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public String getRole_level() {
            return role_level;
        }

        public void setRole_level(String role_level) {
            this.role_level = role_level;
        }

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public String getCp_order_id() {
            return cp_order_id;
        }

        public void setCp_order_id(String cp_order_id) {
            this.cp_order_id = cp_order_id;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCp_extra_info() {
            return cp_extra_info;
        }

        public void setCp_extra_info(String cp_extra_info) {
            this.cp_extra_info = cp_extra_info;
        }
    }

    public static class User {
        /**
         * The user's id from the page's JSON, key "id".
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
