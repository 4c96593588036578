/*
 * Wraps a list of XPack entries under starter_packs, together with a status, a msg text and
 * promotional_info, whose type is the nested PromotionalObject of Product. The getter returns the
 * stored ArrayList itself, so edits made through it change this object. An unset list reads null.
 */
package com.garvivex.models.XPacks;

import com.garvivex.models.Products.Product;

import java.util.ArrayList;

public class XPacksObject {
    private String msg;
    private Product.PromotionalObject promotional_info;
    private ArrayList<XPack> starter_packs;
    private String status;

    public String getMsg() {
        return msg;
    }

    public Product.PromotionalObject getPromotional_info() {
        return promotional_info;
    }

    public ArrayList<XPack> getStarter_packs() {
        return starter_packs;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPromotional_info(Product.PromotionalObject promotional_info) {
        this.promotional_info = promotional_info;
    }

    public void setStarter_packs(ArrayList<XPack> starter_packs) {
        this.starter_packs = starter_packs;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
