/*
 * Presents a three-slide introduction to the wallet in a ViewPager with a row of dot indicators.
 * setupViewPager fills pagerModels before attaching the adapter and the page listener, and that
 * list then drives the page count, each slide's content, the background blend and the number of
 * dots. The page listener blends the background colour between neighbouring slides while scrolling
 * and redraws the dots when a page is selected. Only the last slide shows its buttons: one opens
 * WalletActivity with a scale-up animation and finishes, the other just finishes, and back presses
 * are ignored.
 */
package com.garvivex;

import android.animation.ArgbEvaluator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.core.XImage;

import java.util.ArrayList;

public class WalletIntroActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;

    /**
     * Filled once in setupViewPager and read by the adapter, the page listener and addBottomDots.
     */
    final private ArrayList<WelcomeFragmentPagerModel> pagerModels = new ArrayList<>();

    final private ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Guards the two list lookups below against a position outside the slides.
            if (position < 0 || position >= pagerModels.size()) return;

            WelcomeFragmentPagerModel positionData = pagerModels.get(position);
            // The last page has no next slide, so it blends with the previous one to keep the
            // index in range; with three slides, position 2 pairs with slide 1.
            WelcomeFragmentPagerModel nextPositionData = pagerModels.get(position == pagerModels.size() - 1 ? position - 1 : position + 1);

            // positionOffset runs from 0 to 1 across a swipe, so at 0.5 from page 0 the colour is
            // halfway between slides 0 and 1; all three slides use white here, so the result stays
            // white.
            int color = (int) argbEvaluator.evaluate(positionOffset, positionData.getBgColor(), nextPositionData.getBgColor());
            viewPager.setBackgroundColor(color);
        }

        @Override
        public void onPageSelected(int position) {

            addBottomDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the intro screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend behind the status bar, with stable insets so the layout does not
        // jump when system bars change; the flags are only applied from Lollipop up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_wallet_intro);
        viewPager = findViewById(R.id.pager);
        dotsLayout = findViewById(R.id.layoutDots);
        setupView();
    }

    private void setupView() {
        setupViewPager();
        // Page 0 is drawn by hand because onPageSelected is not called for the initial page.
        addBottomDots(0);
    }

    private void setupViewPager() {
        WelcomeFragmentPagerModel pagerSlide1 = new WelcomeFragmentPagerModel();
        pagerSlide1.setBgColor(ContextCompat.getColor(this, R.color.white));
        // The gif field holds a drawable resource id as a string, which instantiateItem parses
        // back to an int.
        pagerSlide1.setGif(String.valueOf(R.drawable.wallet_intro_wallet));
        pagerSlide1.setTitle(getString(R.string.wallet_intro_slide_1_title));

        WelcomeFragmentPagerModel pagerSlide2 = new WelcomeFragmentPagerModel();
        pagerSlide2.setBgColor(ContextCompat.getColor(this, R.color.white));
        pagerSlide2.setGif(String.valueOf(R.drawable.wallet_earn_credits));
        pagerSlide2.setTitle(getString(R.string.wallet_intro_slide_2_title));
        pagerSlide2.setDesc(getString(R.string.wallet_intro_slide_2_desc));

        WelcomeFragmentPagerModel pagerSlide3 = new WelcomeFragmentPagerModel();
        pagerSlide3.setBgColor(ContextCompat.getColor(this, R.color.white));
        pagerSlide3.setGif(String.valueOf(R.drawable.wallet_how_it_works));
        pagerSlide3.setTitle(getString(R.string.wallet_intro_slide_3_title));
        pagerSlide3.setDesc(getString(R.string.wallet_intro_slide_3_desc));

        pagerModels.add(pagerSlide1);
        pagerModels.add(pagerSlide2);
        pagerModels.add(pagerSlide3);

        // The adapter is set only after the three models are added, since getCount reads the list
        // size.
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    private void goToWallet(View view) {
        // The animation scales up from the clicked button's bounds; finish() then removes the
        // intro from the back stack.
        startActivity(new Intent(this, WalletActivity.class), ActivityOptions.makeScaleUpAnimation(view, view.getScrollX(), view.getScrollY(), view.getWidth(), view.getHeight()).toBundle());
        finish();
    }

    class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                final WelcomeFragmentPagerModel model = pagerModels.get(position);

                View view = layoutInflater.inflate(R.layout.fragment_wallet_welcome_slide, container, false);
                // This fallback view is returned without being added to the container.
                if (view == null) {
                    return new View(container.getContext());
                }

                final TextView title = view.findViewById(R.id.welcome_title);
                final TextView desc = view.findViewById(R.id.welcome_desc);
                final TextView intro = view.findViewById(R.id.welcome_intro);
                final ImageView gif = view.findViewById(R.id.welcome_gif);
                final Button walletBtn = view.findViewById(R.id.walletBtn);
                final Button skipBtn = view.findViewById(R.id.skipBtn);

                if (model.getTitle() != null) {
                    title.setText(model.getTitle());
                }

                if (model.getDesc() != null) {
                    desc.setText(model.getDesc());
                }

                // A gif value that does not parse as an int hides the image while keeping its
                // space.
                if (!TextUtils.isEmpty(model.getGif())) {
                    try {
                        int resId = Integer.parseInt(model.getGif());
                        XImage.with(WalletIntroActivity.this).load(resId).into(gif, true);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        gif.setVisibility(View.INVISIBLE);
                    }
                }

                // The first slide shows the intro text in place of the description, which is why
                // slide 1 sets no desc.
                if (position == 0) {
                    // Show intro text
                    intro.setVisibility(View.VISIBLE);
                    desc.setVisibility(View.GONE);
                } else {
                    // Hide intro text
                    intro.setVisibility(View.GONE);
                    desc.setVisibility(View.VISIBLE);
                }

                // Only the last slide wires the buttons; on other slides they are INVISIBLE,
                // keeping their space so every slide lays out alike.
                if (position == pagerModels.size() - 1) {
                    walletBtn.setVisibility(View.VISIBLE);
                    skipBtn.setVisibility(View.VISIBLE);

                    walletBtn.setOnClickListener(v -> goToWallet(v));
                    skipBtn.setOnClickListener(v -> finish());
                } else {
                    walletBtn.setVisibility(View.INVISIBLE);
                    skipBtn.setVisibility(View.INVISIBLE);
                }

                view.setTag(model);
                // The page view must be added to the container here, and the view itself is
                // returned as the key that isViewFromObject matches.
                container.addView(view);

                return view;
            }
            // Reached only when the inflater service is unavailable; the empty view is not added
            // to the container.
            return new View(container.getContext());
        }

        @Override
        public int getCount() {
            return pagerModels.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            container.removeView((View) object);
        }
    }

    /**
     * Rebuilds every dot from scratch on each call, one per slide in lighter_gray, then colours
     * the current one with scheme4; currentPage must be below the slide count.
     */
    private void addBottomDots(int currentPage) {

        TextView[] dots = new TextView[pagerModels.size()];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Each dot is a TextView whose text comes from an HTML entity parsed by Html.fromHtml,
            // sized 35 in setTextSize's default unit.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.lighter_gray));
            dotsLayout.addView(dots[i]);
        }

        // Skips the highlight when there are no slides, which would otherwise index an empty
        // array.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(getResources().getColor(R.color.scheme4));
        }
    }

    /**
     * Holds one slide's content: title, optional description, gif as a resource id string, and the
     * background colour used by the scroll blend.
     */
    private class WelcomeFragmentPagerModel {

        private String title;
        private String desc;
        private String gif;
        private int bgColor;
        private boolean selected;

        int getBgColor() {

            return bgColor;
        }

        String getDesc() {

            return desc;
        }

        String getGif() {

            return gif;
        }

        String getTitle() {

            return title;
        }

        void setBgColor(int bgColor) {

            this.bgColor = bgColor;
        }

        void setDesc(String desc) {

            this.desc = desc;
        }

        void setGif(String gif) {

            this.gif = gif;
        }

        void setTitle(String title) {

            this.title = title;
        }
    }
}
