/*
 * Holds the details of one SIM subscription as a plain mutable bean. It has no constructor, so
 * each field stays at its Java default (0, false or null) until its setter is called, and no
 * setter checks or converts its input.
 */
package com.garvivex.core.xChip;

public class SimInfo {
    /**
     * Zero until setSubscriptionId runs, so a zero here cannot be told apart from an unset value.
     */
    private int subscriptionId;
    private String iccid;
    private int slotNumber;
    /**
     * False by default, so an object whose setEsim was never called reads as a physical SIM.
     */
    private boolean isEsim;
    private String carrierName;
    private String mccMnc;
    private String name;
    private String operatorLocation;
    private String phoneNumber;
    /**
     * Read by isActve and written by setActve; it is false until set.
     */
    private boolean isActve;

    public String getCarrierName() {
        return carrierName;
    }

    /**
     * Returns null if setIccid was never called, as does every String getter here for its own
     * setter.
     */
    public String getIccid() {
        return iccid;
    }

    public String getMccMnc() {
        return mccMnc;
    }

    public String getName() {
        return name;
    }

    public String getOperatorLocation() {
        return operatorLocation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isActve() {
        return isActve;
    }

    public boolean isEsim() {
        return isEsim;
    }

    public void setActve(boolean active) {
        isActve = active;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setEsim(boolean esim) {
        isEsim = esim;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setMccMnc(String mccMnc) {
        this.mccMnc = mccMnc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperatorLocation(String operatorLocation) {
        this.operatorLocation = operatorLocation;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
