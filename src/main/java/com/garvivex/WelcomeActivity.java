/*
 * Shows the first-run welcome screen: a three-slide pager with page dots, an animated logo, and
 * buttons that open login or the plan recommender. onCreate finds the views and setupView then
 * wires the buttons, builds the slide models, installs the adapter, page listener, transformer and
 * a slower scroller, draws the dots and starts the logo animation. The pager container is faded in
 * only once the logo animation ends, or right away if setting it up throws. The adapter and the
 * dot row both read the shared pagerModels list, so it must be filled before the adapter is set
 * and the dots drawn.
 */
package com.garvivex;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.xUtils.CustomScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
    private Button login_btn, btn_tryOut;
    private ViewPager viewPager;
    private LinearLayout dotsLayout, llPagerContainer;
    private ImageView transition_logo;

    /**
     * Filled once in setupViewPager; its size drives both the adapter's page count and the number
     * of dots.
     */
    private final ArrayList<WelcomeFragmentPagerModel> pagerModels = new ArrayList<>();
    private final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Only page selection matters here; the dot row is rebuilt so the selected page's dot
            // takes the active colour.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // CONST
        transition_logo = findViewById(R.id.transition_logo);
        llPagerContainer = findViewById(R.id.llPagerContainer);
        viewPager = findViewById(R.id.pager);
        dotsLayout = findViewById(R.id.layoutDots);
        login_btn = findViewById(R.id.login_btn);
        btn_tryOut = findViewById(R.id.btn_tryOut);


        setupView();
    }

    private void addBottomDots(int currentPage) {
        // Rebuilds the whole dot row on every call rather than recolouring, one bullet per slide;
        // currentPage must be below pagerModels.size().
        TextView[] dots = new TextView[pagerModels.size()];

        int colorsActive = getResources().getColor(R.color.scheme3);
        int colorsInactive = getResources().getColor(R.color.lighter_gray);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }

        // With no slides there are no dots, and indexing would fail, so nothing is highlighted.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive);
    }

    private void animateLogo() {
        try {
            // GET HALF OF THE SCREEN HEIGHT
            Display display = getWindowManager().getDefaultDisplay();
                Rect size = new Rect();
                display.getRectSize(size);
                // Half the screen height in pixels; for a 2000 px tall display this is 1000, the
                // distance used to move the logo up.
                float actualHeight = size.height() * 0.5f;

            // ANIMATE LOGO AND CONTAINER AFTER
            transition_logo.animate()
                    .setDuration(30)
                    .alpha(1);

            // Zero for both specs is MeasureSpec.UNSPECIFIED, so the logo measures at its natural
            // size before animating.
            transition_logo.measure(0, 0);
            // Moves the logo up by half the screen height less 130 converted by AppUtils.toPixels;
            // with 1000 px and a result of 390 px it ends 610 px above where it started.
            transition_logo.animate()
                    .setDuration(1050)
                    .translationY(-(actualHeight - AppUtils.toPixels(this, 130f)))
                    .withEndAction(() ->{
                        // Re-measuring and requesting layout after the move lets the layout settle
                        // before the pager container fades in over 200 ms.
                        transition_logo.measure(0, 0);
                        transition_logo.requestLayout();
                        llPagerContainer.animate()
                                .alpha(1)
                                .setDuration(200)
                                .start();
                    });
            } catch (Exception e) {
                // Any failure while measuring or animating still fades the pager container in, so
                // the slides and buttons are not left behind the logo step.
                e.printStackTrace();
                llPagerContainer.animate()
                        .alpha(1)
                        .setDuration(200)
                        .start();
        }
    }

    private void callLoginActivity() {
        Intent registerActivity = new Intent(WelcomeActivity.this, LoginActivity.class);

        // Scene-transition options exist only from API 21; older devices start login with the
        // default transition.
        if (Build.VERSION.SDK_INT >= 21) {
            startActivity(registerActivity, ActivityOptions
                    .makeSceneTransitionAnimation(WelcomeActivity.this).toBundle());
        } else
            startActivity(registerActivity);
    }

    private void setCustomScrollerToViewPager(Interpolator interpolator, int duration) {
        try {
            CustomScroller scroller = new CustomScroller(this, interpolator, duration);
            Field mScroller;
            // ViewPager keeps its scroller in the private field mScroller, so reflection swaps in
            // a CustomScroller built with the given interpolator and duration. If the field is
            // absent or inaccessible the stack trace is printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setupView() {
        login_btn.setOnClickListener(v -> callLoginActivity());
        // The plan recommender is told where the user came from through the "Come From" extra set
        // to "Welcome".
        btn_tryOut.setOnClickListener(v -> new XAppRedirection(this, XAppRedirection.Pages.PLAN_RECOMMENDER)
                .addExtra("Come From", "Welcome")
                .redirect());
        setFullScreen();
        setStatusBar(getResources().getColor(R.color.black));
        // Order matters: the pager needs its models before addBottomDots(0) counts them, and the
        // logo animation is what later reveals the pager container.
        setupViewPager();
        addBottomDots(0);
        animateLogo();
    }

    private void setupViewPager() {
        WelcomeFragmentPagerModel first = new WelcomeFragmentPagerModel();
        first.setBgColor(ContextCompat.getColor(this, R.color.white));
        // The drawable id is stored as text and parsed back to an int in instantiateItem when the
        // image is loaded.
        first.setGifBg(String.valueOf(R.drawable.welcome_what_is_x));
        first.setTitle(getString(R.string.slide_1_title));
        first.setDesc(getString(R.string.slide_1_desc));

        WelcomeFragmentPagerModel second = new WelcomeFragmentPagerModel();
        second.setBgColor(ContextCompat.getColor(this, R.color.white));
        second.setGifBg(String.valueOf(R.drawable.welcome_data_plan));
        second.setTitle(getString(R.string.slide_2_title));
        second.setDesc(getString(R.string.slide_2_desc));

        WelcomeFragmentPagerModel third = new WelcomeFragmentPagerModel();
        third.setBgColor(ContextCompat.getColor(this, R.color.white));
        third.setGifBg(String.valueOf(R.drawable.welcome_roam_countries));
        third.setTitle(getString(R.string.slide_3_title));
        third.setDesc(getString(R.string.slide_3_desc));

        pagerModels.add(first);
        pagerModels.add(second);
        pagerModels.add(third);
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // The custom transformer moves parts of each slide independently, and the scroller makes
        // each page change take 500 ms with a decelerating curve.
        viewPager.setPageTransformer(true, new IntroPageTransformer());
        setCustomScrollerToViewPager(new LinearOutSlowInInterpolator(), 500);
    }

    /**
     * Plain holder for one slide's text, background colour and image resource ids kept as strings;
     * setupView never sets gif, so getGif returns null and the adapter skips that image.
     */
    private class WelcomeFragmentPagerModel {

        private String title, desc, gifBg, gif;
        private int bgColor;
        private boolean selected;

        String getDesc() {
            return desc;
        }

        void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        void setDesc(String desc) {
            this.desc = desc;
        }

        String getGif() {
            return gif;
        }

        void setGifBg(String gifBg) {
            this.gifBg = gifBg;
        }

        String getGifBg() {
            return gifBg;
        }

        void setTitle(String title) {
            this.title = title;
        }

        String getTitle() {
            return title;
        }
    }

    class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == obj;
        }


        @Override
        public int getCount() {
            return pagerModels.size();
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem returned for this position.
            View view = (View) object;
            container.removeView(view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Without an inflater, or if inflation yields null, a bare View is returned instead;
            // it is not added to the container.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                WelcomeFragmentPagerModel model = pagerModels.get(position);
                View view = layoutInflater.inflate(R.layout.fragment_welcome_slide, container, false);

                    if (view != null) {
                        if (model != null) {

                            // bind the stuff here
                            TextView title = view.findViewById(R.id.welcome_title);
                            TextView desc = view.findViewById(R.id.welcome_desc);
                            ImageView gif = view.findViewById(R.id.welcome_gif);
                            ImageView gifBg = view.findViewById(R.id.welcome_gif_bg);

                            if (title != null && model.getTitle() != null)
                                title.setText(model.getTitle());

                            if (desc != null && model.getDesc() != null)
                                desc.setText(model.getDesc());

                            // Each image loads only when its id string is non-empty; a value that
                            // cannot be parsed as an int hides that image view instead of failing
                            // the page.
                            if (!TextUtils.isEmpty(model.getGif()))
                                try {
                                    XImage.with(WelcomeActivity.this)
                                            .load(Integer.parseInt(model.getGif()))
                                            .into(gif, true);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    gif.setVisibility(View.INVISIBLE);
                                }

                            if (!TextUtils.isEmpty(model.getGifBg()))
                                try {
                                    XImage.with(WelcomeActivity.this)
                                            .load(Integer.parseInt(model.getGifBg()))
                                            .into(gifBg, true);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    gifBg.setVisibility(View.INVISIBLE);
                                }
                            // The model is kept as the view's tag, and the view is added to the
                            // pager before it is returned, as PagerAdapter expects.
                            view.setTag(model);
                            container.addView(view);
                            return view;
                        }
                    }

            }
            View view = new View(container.getContext());
            return view;
        }
    }

    private class IntroPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position) {
            // position runs from -1 to 1 as a page crosses the screen; translationX is how far the
            // page is shifted, e.g. 108 px for a 1080 px wide page at 0.1.
            int pageWidth = view.getWidth();
            float translationX = pageWidth * position;
            float dx = Math.abs(position);
            View welcome_desc = view.findViewById(R.id.welcome_desc);
            View welcome_gif = view.findViewById(R.id.welcome_gif_bg);

            if (welcome_desc != null) {
                // Cancelling the page's shift keeps the description fixed on screen, and alpha 1 -
                // 4*|position| makes it fully transparent from |position| 0.25 on; at 0.1 it is
                // -106.5 px and alpha 0.6.
                welcome_desc.setTranslationX(-translationX + (3 * 0.5f));
                welcome_desc.setAlpha(1.0f - 4 * dx);
            }

            // The background image moves the same distance again in the page's direction, so it
            // slides twice as far as the page itself, giving a parallax effect.
            if (welcome_gif != null)
                welcome_gif.setTranslationX(translationX - (3 * 0.5f));
        }
    }
}
