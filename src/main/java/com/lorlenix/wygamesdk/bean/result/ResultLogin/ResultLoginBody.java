package com.lorlenix.wygamesdk.bean.result.ResultLogin;

import java.util.List;

/**
 * Answer to register and every kind of login, filled by JsonBeanMapper (field names are the JSON keys):
 * {"status":"ok|relogin|...","errmsg","user":{"id","token","name","password","created":"0|1"},"actions":[{"type","force"}]}
 */
public class ResultLoginBody {

    /**
     * status is a string such as "ok" or "relogin"; compare with literals first, since other
     * values are possible.
     */
    private String status;
    private String errmsg;
    /**
     * Null when the answer carries no "user" object; check it before reading id or token.
     */
    private User user;
    /**
     * Null when the answer has no "actions" array; check it before iterating.
     */
    private List<ResulLoginActions> actions;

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

    public List<ResulLoginActions> getActions() {
        return actions;
    }

    public void setActions(List<ResulLoginActions> actions) {
        this.actions = actions;
    }

    public static class User {

        private String id;
        private String token;
        private String name;
        private String password;
        /**
         * A string, "0" or "1" per the shape above; compare it with "1" rather than parsing it.
         */
        private String created;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }
    }
}
