/*
 * Holds a reply about a pack: status with two messages, a flexi start status, the plan id to
 * start, an XPack and an image. Each value is set and read through plain accessors and stays null
 * until set.
 */
package com.garvivex.models;

import com.garvivex.models.XPacks.XPack;

public class LinkPackObject {

    private String status, msg, msg2, flexi_start_status, plan_id_to_start;
    private XPack pack;
    /**
     * Shares GenericPopUpModel.ImageModel, so this image has the same status, max_height, url,
     * is_gif and bg_color settings as popup images.
     */
    private GenericPopUpModel.ImageModel img;

    public String getFlexi_start_status() {
        return flexi_start_status;
    }

    public GenericPopUpModel.ImageModel getImg() {
        return img;
    }

    public String getMsg() {
        return msg;
    }


    public String getMsg2() {
        return msg2;
    }

    public XPack getPack() {
        return pack;
    }

    public String getPlan_id_to_start() {
        return plan_id_to_start;
    }

    public String getStatus() {
        return status;
    }

    public void setFlexi_start_status(String flexi_start_status) {
        this.flexi_start_status = flexi_start_status;
    }


    public void setImg(GenericPopUpModel.ImageModel img) {
        this.img = img;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }

    public void setPack(XPack pack) {
        this.pack = pack;
    }

    public void setPlan_id_to_start(String plan_id_to_start) {
        this.plan_id_to_start = plan_id_to_start;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
