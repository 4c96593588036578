/*
 * Bundles what one full-page popup needs: a main image and an optional sub-image, title and
 * description texts, a background, up to three buttons, a top close button flag with its action,
 * and a discount code. The constructor fills every field except topCloseAction, which only
 * setTopCloseAction assigns, so it is null on a freshly built object. All accessors are plain
 * reads and writes with no checks, so any field may be null. Being Serializable, an instance can
 * go whole through Java serialization, provided its buttons can be serialized as well.
 */
package com.garvivex.models;

import com.garvivex.models.Dashboard.GenericButtonModel;

import java.io.Serializable;

public class FullpagePopupObject implements Serializable {

    /**
     * Both images reuse GenericPopUpModel.ImageModel, which is itself Serializable.
     */
    private GenericPopUpModel.ImageModel imageObj;
    private String title, desc, subDesc;
    private String background, discountCode;
    private GenericButtonModel primary_btn, secondary_btn, tertiary_btn;
    private boolean hasTopCloseButton;
    private String topCloseAction;
    private GenericPopUpModel.ImageModel subImage;

    /**
     * Arguments are positional and several share a type: after the image come title and desc, then
     * subImage before subDesc, then background, the three buttons in order, the close flag and
     * discountCode last, so swapping two Strings compiles without warning.
     */
    public FullpagePopupObject(GenericPopUpModel.ImageModel imageObj, String title, String desc, GenericPopUpModel.ImageModel subImage, String subDesc, String background, GenericButtonModel primary_btn, GenericButtonModel secondary_btn, GenericButtonModel tertiary_btn, boolean hasTopCloseButton, String discountCode) {
        this.imageObj = imageObj;
        this.title = title;
        this.desc = desc;
        this.subDesc = subDesc;
        this.subImage = subImage;
        this.background = background;
        this.primary_btn = primary_btn;
        this.secondary_btn = secondary_btn;
        this.tertiary_btn = tertiary_btn;
        this.hasTopCloseButton = hasTopCloseButton;
        this.discountCode = discountCode;
    }

    public String getBackground() {
        return background;
    }

    public String getDesc() {
        return desc;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public boolean getHasTopCloseButton() {
        return hasTopCloseButton;
    }

    public GenericPopUpModel.ImageModel getImageObj() {
        return imageObj;
    }

    public GenericButtonModel getPrimary_btn() {
        return primary_btn;
    }

    public GenericButtonModel getSecondary_btn() {
        return secondary_btn;
    }

    public String getSubDesc() {
        return subDesc;
    }

    public GenericPopUpModel.ImageModel getSubImage() {
        return subImage;
    }

    public GenericButtonModel getTertiary_btn() {
        return tertiary_btn;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null unless setTopCloseAction was called, since the constructor leaves this field out.
     */
    public String getTopCloseAction() {
        return topCloseAction;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public void setHasTopCloseButton(boolean hasTopCloseButton) {
        this.hasTopCloseButton = hasTopCloseButton;
    }

    public void setImageObj(GenericPopUpModel.ImageModel imageObj) {
        this.imageObj = imageObj;
    }

    public void setPrimary_btn(GenericButtonModel primary_btn) {
        this.primary_btn = primary_btn;
    }

    public void setSecondary_btn(GenericButtonModel secondary_btn) {
        this.secondary_btn = secondary_btn;
    }

    public void setSubDesc(String subDesc) {
        this.subDesc = subDesc;
    }

    public void setSubImage(GenericPopUpModel.ImageModel subImage) {
        this.subImage = subImage;
    }

    public void setTertiary_btn(GenericButtonModel tertiary_btn) {
        this.tertiary_btn = tertiary_btn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopCloseAction(String topCloseAction) {
        this.topCloseAction = topCloseAction;
    }
}
