package com.lorlenix.wygamesdk.bean.result.ResultResetPwd;

/**
 * Answer to a password reset, filled by JsonBeanMapper (field names are the JSON keys):
 * {"status","errmsg","user":{"name"}}
 */
public class ResultResetPwdBody {

    private String status;
    private String errmsg;
    private User user;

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Nested object under the "user" key. It stays static so the mapper can create it without an
     * outer instance.
     */
    public static class User {

        /**
         * Must match the key inside "user".
         */
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
