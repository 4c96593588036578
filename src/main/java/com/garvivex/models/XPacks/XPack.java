/*
 * Describes one starter pack: display texts, image, sharing link and message, sku, lpa, status and
 * status_code, and a raw chip_type string. It is Serializable, and every field is a String or an
 * int, so an instance can pass through Java serialization as a whole. The only logic is in
 * getChip_type, which turns the stored string into an XChipType constant, while setChip_type still
 * takes the raw String.
 */
package com.garvivex.models.XPacks;

import com.garvivex.core.xChip.XChipType;

import java.io.Serializable;

public class XPack implements Serializable {
    private String chip_type;
    private String description;
    /**
     * Held as an int, not a boolean; the getter and setter pass it through unchanged.
     */
    private int enable_auto_installation;
    private String img;
    private String info;
    private String lpa;
    private String paste_iccid;
    private String scan_msg;
    private String share_link;
    private String share_msg;
    private String sku;
    private String status;
    /**
     * An int kept beside the String status; it reads 0 until set.
     */
    private int status_code;
    private String text1;
    private String text2;

    /**
     * Scans XChipType.values() in declaration order and returns the first constant whose toString
     * matches chip_type ignoring case, otherwise XChipType.CHIP. For example, a stored "abc" with
     * no constant printing as ABC yields CHIP. chip_type must be set before this call, because
     * toUpperCase is invoked on it.
     */
    public XChipType getChip_type() {
        for (XChipType chipType : XChipType.values()) {
            if (chipType.toString().toUpperCase().equals(chip_type.toUpperCase())) {
                return chipType;
            }
        }
        return XChipType.CHIP;
    }

    public String getDescription() {
        return description;
    }

    public int getEnable_auto_installation() {
        return enable_auto_installation;
    }

    public String getImg() {
        return img;
    }

    public String getInfo() {
        return info;
    }

    public String getLpa() {
        return lpa;
    }

    public String getPaste_iccid() {
        return paste_iccid;
    }

    public String getScan_msg() {
        return scan_msg;
    }

    public String getShare_link() {
        return share_link;
    }

    public String getShare_msg() {
        return share_msg;
    }

    public String getSku() {
        return sku;
    }

    public String getStatus() {
        return status;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public void setChip_type(String chip_type) {
        this.chip_type = chip_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable_auto_installation(int enable_auto_installation) {
        this.enable_auto_installation = enable_auto_installation;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLpa(String lpa) {
        this.lpa = lpa;
    }

    public void setPaste_iccid(String paste_iccid) {
        this.paste_iccid = paste_iccid;
    }

    public void setScan_msg(String scan_msg) {
        this.scan_msg = scan_msg;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public void setShare_msg(String share_msg) {
        this.share_msg = share_msg;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }
}
