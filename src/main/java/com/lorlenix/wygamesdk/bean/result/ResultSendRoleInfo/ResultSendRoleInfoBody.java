package com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo;

/**
 * Answer to the role report, filled by JsonBeanMapper.
 */
public class ResultSendRoleInfoBody {

    /**
     * The only key this answer keeps.
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
