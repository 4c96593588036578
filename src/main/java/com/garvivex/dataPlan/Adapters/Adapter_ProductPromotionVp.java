/*
 * Feeds a ViewPager with promotion slides, inflating one image page per list entry. A page whose
 * value is an http or https URL loads through Glide with a loader placeholder, and any other value
 * goes through XImage. Inactive entries, and values that fail to parse as a number, show a default
 * image. Each page's root view is also the key object used by isViewFromObject and destroyItem.
 */
package com.garvivex.dataPlan.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.garvivex.R;
import com.garvivex.core.XImage;
import com.garvivex.models.GenericPopUpModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class Adapter_ProductPromotionVp extends PagerAdapter {
    Context context;
    ArrayList<GenericPopUpModel.ImageModel> images;
    LayoutInflater inflater;

    public Adapter_ProductPromotionVp(Context context, ArrayList<GenericPopUpModel.ImageModel> images) {
        this.context = context;
        this.images = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check matches
        // page to key. The cast expects the slide layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_product_promotion_slide, container, false);

        ImageView imageView = itemView.findViewById(R.id.ivProductPromotionImg);
        GenericPopUpModel.ImageModel imageModel = images.get(position);
        if (imageModel.getStatus()) {
            if (!TextUtils.isEmpty(imageModel.getBg_color()))
                imageView.setBackgroundColor(Color.parseColor(imageModel.getBg_color()));
            if (imageModel.getUrl().matches("(http|https)://.*")) {
                Glide.with(context).load(imageModel.getUrl()).placeholder(R.drawable.gif_loader).into(imageView);
            }
            else {
                // Non-URL values are treated as drawable resource ids
                try {
                    XImage.with(context).load(Integer.parseInt(imageModel.getUrl())).into(imageView, imageModel.is_gif());
                } catch (Exception e) {
                    e.printStackTrace();
                    imageView.setImageResource(R.drawable.img_default);
                }
            }
        }
        else {
            imageView.setImageResource(R.drawable.img_default);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
        container.removeView((LinearLayout) object);
    }

    /**
     * This replaces the contents of the held list in place, which also changes the list passed to
     * the constructor. No notifyDataSetChanged call is made here.
     */
    public void setProductPromotions(ArrayList<GenericPopUpModel.ImageModel> images) {
        this.images.clear();
        this.images.addAll(images);
    }
}
