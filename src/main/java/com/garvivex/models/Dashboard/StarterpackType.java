/*
 * Holds starter-pack details as strings and turns the stored chip type text into an XChipType on
 * each read.
 */
package com.garvivex.models.Dashboard;

import com.garvivex.core.xChip.XChipType;

public class StarterpackType {

    private String activation_code;
    private String iccid;
    private String sku;
    private String trial_pack_status;
    private String trial_status;
    private String value;
    /**
     * Starts as "Chip", so getChip_type has a value to compare even if setChip_type is never
     * called; setting null makes that getter throw.
     */
    private String chip_type = "Chip";

    public String getActivation_code() {
        return activation_code;
    }

    public XChipType getChip_type() {
        // Compares each constant's toString with the stored text after upper-casing both, so
        // "chip" and "CHIP" are treated alike. The first match wins, and text matching no constant
        // falls back to CHIP.
        for(XChipType x : XChipType.values()) {
            String s = x.toString().toUpperCase();
            if(s.equals(chip_type.toUpperCase()))
                return x;
        }
        return XChipType.CHIP;
    }

    public String getIccid() {
        return iccid;
    }

    public String getSku() {
        return sku;
    }

    public String getTrialPackStatus() {
        return trial_pack_status;
    }

    public String getTrialStatus() {
        return trial_status;
    }

    public String getValue() {
        return value;
    }

    public void setActivation_code(String activation_code) {
        this.activation_code = activation_code;
    }

    public void setChip_type(String chip_type) {
        this.chip_type = chip_type;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTrialPackStatus(String trial_pack_status) {
        this.trial_pack_status = trial_pack_status;
    }

    public void setTrialStatus(String trial_status) {
        this.trial_status = trial_status;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
