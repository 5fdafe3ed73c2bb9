package com.lorlenix.wygamesdk.bean.cp;

import java.util.Map;

/**
 * Role report from the game (WyGame.commitRoleInfo). extend carries any extra values, e.g. "power".
 */
public class RoleInfo {

    private String uid;
    private String gameServerId;
    /**
     * The level is a String here, e.g. "1".
     */
    private String roleLev;
    private String roleName;
    private String roleId;
    /**
     * Null unless setExtend was called. getExtend returns the same map, so changes made through it
     * change this role.
     */
    private Map<String, Object> extend;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }
}
