/*
 * Shows a full-screen popup described by a FullpagePopupObject passed as the "popup" serializable
 * intent extra, and wires up its buttons. onCreate reads that object once, stores it in the popup
 * field and fills the views in order: background, main image, title and texts, sub-image and
 * sub-text, then up to three buttons and the top close button, hiding each part that has nothing
 * to show. A button click logs a promotion event when a discount code is present. It then either
 * hands the button to the static PopupCallback or redirects and finishes the activity itself. Back
 * presses are honored only when the popup declares a top close button.
 */
package com.garvivex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.FullpagePopupObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PopupInfoActivity extends BaseActivity {

    /**
     * Set once in onCreate and read again by the click listeners, which run after onCreate has
     * returned.
     */
    private FullpagePopupObject popup;
    /**
     * Stays false unless the popup asks for a top close button, so a popup without that button
     * cannot be dismissed with back.
     */
    private boolean canClose;
    /**
     * Static, so every instance shares it and it outlives any one activity; volatile so a value
     * set from another thread is seen by the listeners. While non-null it takes over all three
     * button clicks, and only the close button resets it to null.
     */
    private static volatile PopupCallback callback = null;

    /**
     * The listeners read the field at click time, not at creation, so a callback set after the
     * activity has started still applies to later clicks.
     */
    public static void setCallback(PopupCallback callback) {
        PopupInfoActivity.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // Swallows the back press unless canClose is true, so the user must leave through a
        // button.
        if (canClose) {
            super.onBackPressed();
        }
    }

    /**
     * Everything shown is configured here in one pass; each optional part is set to GONE when its
     * data is missing, so the layout collapses around what remains.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_info);
        // define all the UI views
        LinearLayout llBody = findViewById(R.id.llBody);
        LinearLayout llImage = findViewById(R.id.llImage);
        LinearLayout llContent = findViewById(R.id.llContent);
        LinearLayout llButtons = findViewById(R.id.llButtons);
        ImageView imgPopup = findViewById(R.id.imgPopup);
        ImageView imgSubPopup = findViewById(R.id.ivPopupSubImg);
        TextView tvPopupTitle = findViewById(R.id.tvPopupTitle);
        TextView tvPopupContent = findViewById(R.id.tvPopupContent);
        TextView tvPopupSubContent = findViewById(R.id.tvPopupSubContent);

        // Lets the description scroll inside its own TextView when it is longer than the space the
        // layout gives it.
        tvPopupContent.setMovementMethod(new ScrollingMovementMethod());

        Button btnPrimary = findViewById(R.id.btnPrimary);
        Button btnSecondary = findViewById(R.id.btnSecondary);
        Button btnTertiary = findViewById(R.id.btnTertiary);
        Button btnClose = findViewById(R.id.btn_close);
        LinearLayout llBackground = findViewById(R.id.ll_popupActivity);
        // Without the "popup" extra, the else branch at the end of this method shows an error
        // toast and finishes at once.
        if (getIntentExtras().getSerializable("popup") != null) {
            this.popup = (FullpagePopupObject) getIntentExtras().getSerializable("popup");
            if (popup != null) {
                //background
                if (popup.getBackground() != null && !popup.getBackground().isEmpty()) {
                    if (popup.getBackground().matches("(http|https)://.*")) {
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // A null bitmap leaves the layout's own background in place, and
                                // failed loads are ignored the same way.
                                if (bitmap != null) {
                                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                                    llBackground.setBackground(background);
                                }
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        };

                        XImage.with(this).load(popup.getBackground()).into(target);
                    } else {
                        // Color.parseColor throws IllegalArgumentException for a string it does
                        // not recognise, so a non-URL background must be a valid color string such
                        // as "#FF0000".
                        llBackground.setBackgroundColor(Color.parseColor(popup.getBackground()));
                    }
                }
                //end background
                if (popup.getImageObj() != null && popup.getImageObj().getStatus()) {
                    //image url = usual url like http://something...
                    if (popup.getImageObj().getUrl().matches("(http|https)://.*")) {
                        // The cap is AppUtils.toPixels of 600 when both title and description are
                        // null or empty, so the image can fill the space, and of 200 otherwise;
                        // for example, title "Sale" with no description still gives 200. This
                        // branch leaves llImage visibility and llBody gravity as the layout sets
                        // them.
                        imgPopup.setMaxHeight((int) AppUtils.toPixels(this, (popup.getTitle() == null || popup.getTitle().isEmpty()) && (popup.getDesc() == null || popup.getDesc().isEmpty()) ? 600 : 200));
                        Glide.with(this)
                                .load(popup.getImageObj().getUrl())
                                .placeholder(R.drawable.gif_loader)
                                .into(imgPopup);
                    } else {//image url = drawable resource id
                        try {
                            // A non-URL value must be a decimal integer resource id; "12ab" throws
                            // NumberFormatException and the catch hides the image block.
                            int resourceImage = Integer.parseInt(popup.getImageObj().getUrl());
                            XImage.with(this).load(resourceImage).into(imgPopup, popup.getImageObj().is_gif(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Only a successful load shows the image block and centers the
                                    // body; the same height rule as the URL branch is applied
                                    // after the load.
                                    llImage.setVisibility(View.VISIBLE);
                                    llBody.setGravity(Gravity.CENTER);
                                    //Set max height
                                    imgPopup.setMaxHeight((int) AppUtils.toPixels(PopupInfoActivity.this, (popup.getTitle() == null || popup.getTitle().isEmpty()) && (popup.getDesc() == null || popup.getDesc().isEmpty()) ? 600 : 200));
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed load removes the image block and moves the body to
                                    // the top, matching the no-image case.
                                    llImage.setVisibility(View.GONE);
                                    llBody.setGravity(Gravity.TOP);
                                }
                            });
                        } catch (NumberFormatException e) {
                            llImage.setVisibility(View.GONE);
                            llBody.setGravity(Gravity.TOP);
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A missing image object or one whose status is false is handled like a failed
                    // load.
                    llImage.setVisibility(View.GONE);
                    llBody.setGravity(Gravity.TOP);
                }
                // adding the title & the body
                if (popup.getTitle() != null && !popup.getTitle().isEmpty())
                    tvPopupTitle.setText(AppUtils.parseHtmlString(popup.getTitle()));
                // Title and description are set only when non-empty, so an empty value keeps
                // whatever text the layout defines; both pass through AppUtils.parseHtmlString.
                if (popup.getDesc() != null && !popup.getDesc().isEmpty())
                    tvPopupContent.setText(AppUtils.parseHtmlString(popup.getDesc()));

                //sub image management
                if (popup.getSubImage() != null && popup.getSubImage().getStatus()) {
                    // The sub-image is made visible first and hidden again below if its value is
                    // neither a URL nor an integer.
                    imgSubPopup.setVisibility(View.VISIBLE);
                    //image url = usual url like http://something...
                    if (popup.getSubImage().getUrl().matches("(http|https)://.*")) {
                        Glide.with(this)
                                .load(popup.getSubImage().getUrl())
                                .placeholder(R.drawable.gif_loader)
                                .into(imgSubPopup);
                    } else {//image url = drawable resource id
                        boolean parsable = false;
                        try {
                            int resourceImage = Integer.parseInt(popup.getSubImage().getUrl());
                            XImage.with(this).load(resourceImage).into(imgSubPopup, popup.getSubImage().is_gif());
                            // parsable becomes true only when the load call returns without a
                            // number error, so a bad id hides the sub-image.
                            parsable = true;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (!parsable) {
                            imgSubPopup.setVisibility(View.GONE);
                        }
                    }
                } else {
                    imgSubPopup.setVisibility(View.GONE);
                }
                //end sub image
                //sub desc
                if (popup.getSubDesc() != null && !popup.getSubDesc().isEmpty()) {
                    // The sub-description is shown and filled only when non-empty; otherwise it is
                    // removed from the layout.
                    tvPopupSubContent.setVisibility(View.VISIBLE);
                    tvPopupSubContent.setText(AppUtils.parseHtmlString(popup.getSubDesc()));
                } else {
                    tvPopupSubContent.setVisibility(View.GONE);
                }
                //end sub desc
                //check if the body has any content, if not we hide it
                if (TextUtils.isEmpty(popup.getTitle()) &&
                        TextUtils.isEmpty(popup.getDesc()) &&
                        TextUtils.isEmpty(popup.getSubDesc()) &&
                        popup.getSubImage() == null) {
                    // The content block is hidden only when title, description and sub-description
                    // are all empty and the sub-image object is null; a sub-image with status
                    // false keeps the block visible even though the sub-image itself is gone.
                    llContent.setVisibility(View.GONE);
                } else {
                    llContent.setVisibility(View.VISIBLE);
                }
                // closing button
                btnClose.setOnClickListener(v -> {
                    // The top close action, when present, runs before the activity finishes; the
                    // callback is cleared here and nowhere else in this class, so a later popup
                    // does not reuse it.
                    if (popup.getTopCloseAction() != null && !popup.getTopCloseAction().isEmpty()) {
                        new XAppRedirection(this, popup.getTopCloseAction()).redirect();
                    }
                    this.finish();
                    callback = null;
                });

                // adding the buttons if any
                if (popup.getPrimary_btn() != null) {
                    // A primary button with neither background nor border color gets an outline
                    // style: border and text in deep_darker_gray and an empty background, which
                    // sends it to the GradientDrawable branch below.
                    if(TextUtils.isEmpty(popup.getPrimary_btn().getBg_color()) && TextUtils.isEmpty(popup.getPrimary_btn().getBorder_color())) {
                        popup.getPrimary_btn().setBorder_color(AppUtils.getHexColor(this, R.color.deep_darker_gray));
                        popup.getPrimary_btn().setBg_color("");
                        popup.getPrimary_btn().setText_color(AppUtils.getHexColor(this, R.color.deep_darker_gray));
                    }

                    btnPrimary.setText(popup.getPrimary_btn().getTitle());
                    Drawable dr = null;
                    // A non-empty background color picks the filled style; an empty one picks the
                    // outline style, whose border color must then parse.
                    if (!popup.getPrimary_btn().getBg_color().isEmpty()) {
                        // Check if Android version is lower that lollipop
                        if (Build.VERSION.SDK_INT < 21) {
                            // Below API 21 the later setBackgroundColor call leaves a plain color
                            // as the final background.
                            btnPrimary.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                            btnPrimary.setBackgroundColor(Color.parseColor(popup.getPrimary_btn().getBg_color()));
                        } else {//if not lower than lollipop
                            // tint the rounded ripple background with the button color
                            dr = ContextCompat.getDrawable(this, R.drawable.ripple_scheme_rounded);
                            // PorterDuff.Mode.SRC takes the filter color in place of the
                            // drawable's own colors; a null drawable is passed to setBackground
                            // unfiltered.
                            if (dr != null)
                                dr.setColorFilter(new PorterDuffColorFilter(Color.parseColor(popup.getPrimary_btn().getBg_color()), PorterDuff.Mode.SRC));
                            btnPrimary.setBackground(dr);
                        }
                    } else {
                        // Outline style: transparent fill, a stroke of AppUtils.dpToPx(2) in the
                        // border color and corners of AppUtils.dpToPx(6).
                        GradientDrawable shape = new GradientDrawable();
                        dr = shape;
                        shape.setColor(Color.TRANSPARENT);
                        shape.setStroke(AppUtils.dpToPx(2), Color.parseColor(popup.getPrimary_btn().getBorder_color()));
                        shape.setCornerRadius(AppUtils.dpToPx(6));
                        btnPrimary.setBackground(dr);
                    }
                    // text_color must hold a parseable color; the defaults above fill it only when
                    // background and border are both empty.
                    btnPrimary.setTextColor(Color.parseColor(popup.getPrimary_btn().getText_color()));
                    // adding onclick event
                    btnPrimary.setOnClickListener(v -> {
                        // The promotion event is logged only when a discount code is present. It
                        // is sent before the callback or redirect, so it goes out even if the
                        // click then does nothing else.
                        if (!AppUtils.isEmpty(popup.getDiscountCode())) {
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_screen_name", "PN promo pop-up");
                            eventValue.put("af_campaign_id", popup.getDiscountCode());
                            eventValue.put("af_campaign_name", popup.getTitle());
                            eventValue.put("af_cta_name", popup.getPrimary_btn().getTitle());

                            AppsFlyerLib.getInstance().logEvent(this, "af_select_promotion", eventValue);
                        }
                        if(callback != null){
                            // With a callback set, the callback decides what happens and this
                            // activity does not finish itself; the callback receives the activity
                            // so it can.
                            callback.onPrimaryButtonClicked(popup.getPrimary_btn(), (Activity) this);
                        } else {
                            // Without a callback, an empty redirect makes the click do nothing and
                            // keeps the popup open; "0" closes it without redirecting; any other
                            // value redirects and then closes.
                            if(TextUtils.isEmpty(popup.getPrimary_btn().getRedirect()))
                                return;
                            if (!Objects.equals(popup.getPrimary_btn().getRedirect(), "0")) {
                                new XAppRedirection(this, popup.getPrimary_btn().getRedirect()).redirect();
                            }
                            PopupInfoActivity.this.finish();
                        }
                    });
                    btnPrimary.setVisibility(View.VISIBLE);
                } else {
                    btnPrimary.setVisibility(View.GONE);
                }
                if (popup.getSecondary_btn() != null) {
                    // Secondary and tertiary buttons default to a filled style instead:
                    // deep_darker_gray background, white text and an empty border.
                    if(TextUtils.isEmpty(popup.getSecondary_btn().getBg_color()) && TextUtils.isEmpty(popup.getSecondary_btn().getBorder_color())) {
                        popup.getSecondary_btn().setBorder_color("");
                        popup.getSecondary_btn().setBg_color(AppUtils.getHexColor(this, R.color.deep_darker_gray));
                        popup.getSecondary_btn().setText_color(AppUtils.getHexColor(this, R.color.white));
                    }

                    btnSecondary.setText(popup.getSecondary_btn().getTitle());
                    Drawable dr = null;
                    if (!popup.getSecondary_btn().getBg_color().isEmpty()) {
                        // Check if Android version is lower that lollipop
                        if (Build.VERSION.SDK_INT < 21) {
                            btnSecondary.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                            btnSecondary.setBackgroundColor(Color.parseColor(popup.getSecondary_btn().getBg_color()));
                        } else {//if not lower than lollipop
                            // tint the rounded ripple background with the button color
                            dr = ContextCompat.getDrawable(this, R.drawable.ripple_scheme_rounded);
                            if (dr != null)
                                dr.setColorFilter(new PorterDuffColorFilter(Color.parseColor(popup.getSecondary_btn().getBg_color()), PorterDuff.Mode.SRC));
                            btnSecondary.setBackground(dr);
                        }
                    } else {
                        GradientDrawable shape = new GradientDrawable();
                        dr = shape;
                        shape.setColor(Color.TRANSPARENT);
                        shape.setStroke(AppUtils.dpToPx(2), Color.parseColor(popup.getSecondary_btn().getBorder_color()));
                        shape.setCornerRadius(AppUtils.dpToPx(6));
                        btnSecondary.setBackground(dr);
                    }
                    btnSecondary.setTextColor(Color.parseColor(popup.getSecondary_btn().getText_color()));
                    // adding onclick event
                    btnSecondary.setOnClickListener(v -> {
                        if (!AppUtils.isEmpty(popup.getDiscountCode())) {
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_screen_name", "PN promo pop-up");
                            eventValue.put("af_campaign_id", popup.getDiscountCode());
                            eventValue.put("af_campaign_name", popup.getTitle());
                            eventValue.put("af_cta_name", popup.getSecondary_btn().getTitle());

                            AppsFlyerLib.getInstance().logEvent(this, "af_select_promotion", eventValue);
                        }
                        if(callback != null){
                            callback.onSecondaryButtonClicked(popup.getSecondary_btn(), (Activity) this);
                        } else {
                            // Same rule as for the primary button, written as an explicit
                            // null-or-empty test.
                            if (popup.getSecondary_btn().getRedirect() == null || popup.getSecondary_btn().getRedirect().isEmpty())
                                return;
                            if (!Objects.equals(popup.getSecondary_btn().getRedirect(), "0")) {
                                new XAppRedirection(this, popup.getSecondary_btn().getRedirect()).redirect();
                            }
                            PopupInfoActivity.this.finish();
                        }
                    });
                    btnSecondary.setVisibility(View.VISIBLE);
                } else {
                    btnSecondary.setVisibility(View.GONE);
                }

                if (popup.getTertiary_btn() != null) {
                    // Same filled default as the secondary button.
                    if(TextUtils.isEmpty(popup.getTertiary_btn().getBg_color()) && TextUtils.isEmpty(popup.getTertiary_btn().getBorder_color())) {
                        popup.getTertiary_btn().setBorder_color("");
                        popup.getTertiary_btn().setBg_color(AppUtils.getHexColor(this, R.color.deep_darker_gray));
                        popup.getTertiary_btn().setText_color(AppUtils.getHexColor(this, R.color.white));
                    }

                    btnTertiary.setText(popup.getTertiary_btn().getTitle());
                    Drawable dr = null;
                    if (!popup.getTertiary_btn().getBg_color().isEmpty()) {
                        // Check if Android version is lower that lollipop
                        if (Build.VERSION.SDK_INT < 21) {
                            btnTertiary.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                            btnTertiary.setBackgroundColor(Color.parseColor(popup.getTertiary_btn().getBg_color()));
                        } else {//if not lower than lollipop
                            // tint the rounded ripple background with the button color
                            dr = ContextCompat.getDrawable(this, R.drawable.ripple_scheme_rounded);
                            if (dr != null)
                                dr.setColorFilter(new PorterDuffColorFilter(Color.parseColor(popup.getTertiary_btn().getBg_color()), PorterDuff.Mode.SRC));
                            btnTertiary.setBackground(dr);
                        }
                    } else {
                        GradientDrawable shape = new GradientDrawable();
                        dr = shape;
                        shape.setColor(Color.TRANSPARENT);
                        shape.setStroke(AppUtils.dpToPx(2), Color.parseColor(popup.getTertiary_btn().getBorder_color()));
                        shape.setCornerRadius(AppUtils.dpToPx(6));
                        btnTertiary.setBackground(dr);
                    }
                    btnTertiary.setTextColor(Color.parseColor(popup.getTertiary_btn().getText_color()));
                    // adding onclick event
                    btnTertiary.setOnClickListener(v -> {
                        if (!AppUtils.isEmpty(popup.getDiscountCode())) {
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_screen_name", "PN promo pop-up");
                            eventValue.put("af_campaign_id", popup.getDiscountCode());
                            eventValue.put("af_campaign_name", popup.getTitle());
                            eventValue.put("af_cta_name", popup.getTertiary_btn().getTitle());

                            AppsFlyerLib.getInstance().logEvent(this, "af_select_promotion", eventValue);
                        }
                        // Tertiary clicks follow the same callback, redirect and close rules as
                        // the other two buttons.
                        if(callback != null){
                            callback.onTertiaryButtonClicked(popup.getTertiary_btn(), (Activity) this);
                        } else {
                            if(TextUtils.isEmpty(popup.getTertiary_btn().getRedirect()))
                                return;
                            if (!Objects.equals(popup.getTertiary_btn().getRedirect(), "0")) {
                                new XAppRedirection(this, popup.getTertiary_btn().getRedirect()).redirect();
                            }
                            PopupInfoActivity.this.finish();
                        }
                    });
                    btnTertiary.setVisibility(View.VISIBLE);
                } else {
                    btnTertiary.setVisibility(View.GONE);
                }
                //in case there are no buttons, we hide the button container
                if (popup.getPrimary_btn() == null &&
                        popup.getSecondary_btn() == null &&
                        popup.getTertiary_btn() == null) {
                    llButtons.setVisibility(View.GONE);
                } else {
                    llButtons.setVisibility(View.VISIBLE);
                }
                //checking if we show close btn
                if (popup.getHasTopCloseButton()) {
                    // Showing the close button is also what enables back presses, since canClose
                    // is set only here.
                    btnClose.setVisibility(View.VISIBLE);
                    canClose = true;
                } else {
                    btnClose.setVisibility(View.GONE);
                }

            }
        } else {
            // Reached when the "popup" extra is absent; the activity closes right after showing
            // the message.
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }


    /**
     * Lets the starting code handle button clicks in place of the built-in redirect logic. Each
     * method gets the clicked button's model and this activity, and must finish the activity
     * itself if the popup should close.
     */
    public interface PopupCallback {
        void onPrimaryButtonClicked(GenericButtonModel btn, Activity activity);
        void onSecondaryButtonClicked(GenericButtonModel btn, Activity activity);
        void onTertiaryButtonClicked(GenericButtonModel btn, Activity activity);
    }
}
