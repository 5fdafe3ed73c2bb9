package com.lorlenix.wygamesdk.bean.cp;

/**
 * What the game receives after a successful real-name check.
 */
public class RealNameInfo {

    private String name;
    private String idCard;

    /**
     * Fixed after construction; there are no setters.
     */
    public RealNameInfo(String name, String idCard) {
        this.name = name;
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
