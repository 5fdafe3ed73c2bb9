package com.lorlenix.wygamesdk.bean.result.ResultSendApl;

/**
 * Answer to the app-list report, filled by JsonBeanMapper.
 */
public class ResultSendAplBody {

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
