package com.lorlenix.wygamesdk.bean.cp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Order from the game (WyGame.pay). subject/subjectId are the item name and id, cpBillNo the
 * game's own order number, orderAmount the amount as a decimal string, extraInfo passed back as is.
 */
public class PaymentInfo implements Parcelable {

    private String serverId;
    private String subject;
    private String subjectId;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String cpBillNo;
    private String orderAmount;
    private String extraInfo;
    private String uid;

    /**
     * All fields stay null until they are set.
     */
    public PaymentInfo() {
    }

    /**
     * Same order as writeToParcel: serverId, subject, subjectId, roleId, roleLevel, roleName,
     * cpBillNo, orderAmount, extraInfo, uid. Change both together.
     */
    protected PaymentInfo(Parcel in) {
        serverId = in.readString();
        subject = in.readString();
        subjectId = in.readString();
        roleId = in.readString();
        roleLevel = in.readString();
        roleName = in.readString();
        cpBillNo = in.readString();
        orderAmount = in.readString();
        extraInfo = in.readString();
        uid = in.readString();
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings, any of them null, in the order the Parcel constructor reads them.
        dest.writeString(serverId);
        dest.writeString(subject);
        dest.writeString(subjectId);
        dest.writeString(roleId);
        dest.writeString(roleLevel);
        dest.writeString(roleName);
        dest.writeString(cpBillNo);
        dest.writeString(orderAmount);
        dest.writeString(extraInfo);
        dest.writeString(uid);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpBillNo() {
        // The game's own order number, passed as given.
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * Kept as text, so the value is passed on as written, e.g. "6.00" stays "6.00".
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        // Passed back unchanged; it may be null.
        this.extraInfo = extraInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
