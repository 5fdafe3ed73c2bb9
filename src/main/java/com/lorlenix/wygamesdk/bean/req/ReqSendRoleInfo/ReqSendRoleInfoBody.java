package com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo;

import java.util.Map;

/**
 * Role JSON that an H5 page hands to the SDK (wyCommitRoleInfo), filled by JsonBeanMapper:
 * {"role":{"server","level","name","id","extend":{...}},"user":{"id"}}
 */
public class ReqSendRoleInfoBody {

    /**
     * Field names are the JSON keys shown above; renaming one leaves that field null after
     * mapping.
     */
    private Role role;
    private User user;

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class Role {
        private String server;
        private String level;
        private String name;
        private String id;
        /**
         * Holds the "extend" object as given, so its values can be any JSON type; check each
         * value's type before casting it.
         */
        private Map<String, Object> extend;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Map<String, Object> getExtend() {
            return extend;
        }

        public void setExtend(Map<String, Object> extend) {
            this.extend = extend;
        }
    }

    /**
     * Only "id" is kept from the "user" object; the class has no field for any other key in it.
     */
    public static class User {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
