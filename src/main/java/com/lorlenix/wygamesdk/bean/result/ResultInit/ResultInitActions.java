package com.lorlenix.wygamesdk.bean.result.ResultInit;

/**
 * One action of the init answer: type update/close/trampoline/app_list/open_close/proxy.
 */
public class ResultInitActions {

    /**
     * All five values are strings, force included; compare with literals first, and expect null
     * for any key an action leaves out.
     */
    private String type;
    private String target;
    private String force;
    private String message;
    private String system;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
