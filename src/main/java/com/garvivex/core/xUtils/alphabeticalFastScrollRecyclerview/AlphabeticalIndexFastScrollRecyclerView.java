/*
 * Draws a letter index bar and a large preview letter over a RecyclerView and turns touches on the
 * bar into scrolls. Each draw reads the sections again from the adapter's SectionIndexer and lays
 * out barRect along the right edge. Touch handling reuses those sections and that rectangle, so a
 * touch that comes before the first draw finds no index. A DOWN on the bar claims the gesture,
 * DOWN and MOVE map the finger's y to a section and scroll to its first row, and UP or CANCEL
 * clear currentSection, which hides the preview and the highlight. The setters only store a value
 * and ask for a redraw.
 */
package com.garvivex.core.xUtils.alphabeticalFastScrollRecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a letter index drawn along its right edge. The letters are the sections of
 * the adapter's SectionIndexer (an adapter without one gets no index). Touching or dragging along
 * the index scrolls to the first row of the letter under the finger and shows that letter large in
 * the middle of the list. Sizes are in dp, text sizes in sp, colours as "#RRGGBB" text.
 */
public class AlphabeticalIndexFastScrollRecyclerView extends RecyclerView {

    /**
     * Width of the bar in dp, not counting margins; the bar spans the view's full height minus the
     * top and bottom margins.
     */
    private static final int INDEX_BAR_WIDTH_DP = 20;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the index letters and the preview letter. draw sets its size and colour before
     * each use, so the order of steps inside draw matters.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on every draw and read by touch handling. It stays empty until the first draw that has
     * sections, so isInIndexBar is false before then.
     */
    private final RectF barRect = new RectF();

    private boolean indexBarVisible = true;
    private boolean highLightTextVisible = true;
    private boolean strokeVisible = false;
    /**
     * In sp, converted on every draw.
     */
    private int indexTextSize = 12;
    private int indexBarColor = Color.WHITE;
    private int indexBarTextColor = Color.BLACK;
    private int highLightTextColor = Color.RED;
    /**
     * In dp.
     */
    private int indexBarCornerRadius = 0;
    /**
     * A fraction of full opacity. alpha() clamps it to 0..1 and scales it to 0..255, so 0.4 gives
     * 102.
     */
    private float indexBarTransparentValue = 0.4f;
    /**
     * In dp, applied to the right, top and bottom of the bar.
     */
    private int indexBarMargin = 0;
    /**
     * In dp, added on each side of the preview letter's line height.
     */
    private int previewPadding = 0;
    /**
     * In sp.
     */
    private int previewTextSize = 60;
    private int previewColor = Color.RED;
    private int previewTextColor = Color.WHITE;
    /**
     * 0.6 gives an alpha of 153.
     */
    private float previewTransparentValue = 0.6f;

    /**
     * The sections as last drawn; a touch picks among these.
     */
    private Object[] sections;
    /**
     * The section under the finger, or -1 when the index is not being touched.
     */
    private int currentSection = -1;

    public AlphabeticalIndexFastScrollRecyclerView(@NonNull Context context) {
        super(context);
        // RecyclerView skips its own drawing when over-scroll effects are off; the index needs it.
        setWillNotDraw(false);
    }

    public AlphabeticalIndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AlphabeticalIndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    private float dp(float value) {
        // Converts dp to pixels with the current display density; at density 2, 20 dp gives 40 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private static int alpha(float transparentValue) {
        // Clamps before scaling, so 1.5 gives 255 and -1 gives 0; 0.5 gives 127.5, which rounds to
        // 128.
        return Math.round(Math.max(0f, Math.min(1f, transparentValue)) * 255);
    }

    private boolean isInIndexBar(float x, float y) {
        // Checking sections here also means sectionAt never divides by a section count of zero.
        return indexBarVisible && sections != null && sections.length > 0 && barRect.contains(x, y);
    }

    /**
     * Section under y, kept within the first and last section.
     */
    private int sectionAt(float y) {
        // Each section gets an equal slice of the bar. With 26 sections on a 520 px bar starting
        // at 0, each slice is 20 px, so y 130 gives 6.5, truncated to section 6.
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        // MOVE events keep arriving after the finger leaves barRect, and clamping keeps a drag
        // above or below the bar on the first or last letter.
        return Math.max(0, Math.min(sections.length - 1, section));
    }

    private void scrollToSection(int section) {
        currentSection = section;
        // Only reached with a section from sections, which draw read from a SectionIndexer
        // adapter; the adapter maps the section back to its first row.
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        // scrollToPositionWithOffset with offset 0 puts the row at the very top, while
        // scrollToPosition only scrolls until the row is visible.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        // Redraws so the highlight and the preview follow the new section.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The rows are drawn first, so the index and the preview sit on top of them.
        super.draw(canvas);

        // Sections are asked for on every draw, so they follow the adapter's current (filtered)
        // list, and the adapter's positions for them are up to date when a touch comes.
        sections = getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : null;
        // Returning here also leaves touch handling off until a later draw finds sections, because
        // isInIndexBar checks sections.
        if (!indexBarVisible || sections == null || sections.length == 0) {
            return;
        }

        float margin = dp(indexBarMargin);
        // The bar is aligned to the right edge. With a 1080 px wide view, density 2 and a 4 dp
        // margin, it spans x 1032 to 1072.
        barRect.set(getWidth() - margin - dp(INDEX_BAR_WIDTH_DP), margin, getWidth() - margin, getHeight() - margin);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(indexBarColor);
        barPaint.setAlpha(alpha(indexBarTransparentValue));
        canvas.drawRoundRect(barRect, dp(indexBarCornerRadius), dp(indexBarCornerRadius), barPaint);
        // The outline reuses barPaint in STROKE style; the setStyle(FILL) above restores the fill
        // style on the next draw.
        if (strokeVisible) {
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeWidth(dp(1));
            // setColor also replaces the alpha, so the outline is drawn at the colour's own
            // opacity rather than the bar's transparency.
            barPaint.setColor(indexBarTextColor);
            canvas.drawRoundRect(barRect, dp(indexBarCornerRadius), dp(indexBarCornerRadius), barPaint);
        }

        float sectionHeight = barRect.height() / sections.length;
        textPaint.setTextSize(sp(indexTextSize));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sections.length; i++) {
            // The highlight shows only while a finger is on the index, because currentSection is
            // -1 otherwise.
            textPaint.setColor(highLightTextVisible && i == currentSection ? highLightTextColor : indexBarTextColor);
            // The letter's baseline sits so that the letter is centred in its slot.
            float baseline = barRect.top + sectionHeight * i + sectionHeight / 2
                    - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, textPaint);
        }

        // The bounds check also covers sections shrinking between a touch and this draw.
        if (currentSection >= 0 && currentSection < sections.length) {
            String letter = String.valueOf(sections[currentSection]);
            textPaint.setTextSize(sp(previewTextSize));
            textPaint.setColor(previewTextColor);
            // A square whose side is the preview text's line spacing plus the padding on both
            // sides; with padding 0 it is exactly one line high.
            float size = textPaint.getFontSpacing() + 2 * dp(previewPadding);
            // Centred in the whole view, not over the bar.
            RectF previewRect = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            previewPaint.setColor(previewColor);
            previewPaint.setAlpha(alpha(previewTransparentValue));
            // The preview's corner radius is fixed at 5 dp.
            canvas.drawRoundRect(previewRect, dp(5), dp(5), previewPaint);
            // Relies on textPaint still being centre-aligned from the index loop, and uses the
            // same baseline formula to centre the letter vertically.
            canvas.drawText(letter, previewRect.centerX(),
                    previewRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A touch that starts on the index is the index's, not a list scroll.
        if (e.getAction() == MotionEvent.ACTION_DOWN && isInIndexBar(e.getX(), e.getY())) {
            // Claiming the DOWN keeps it from the list's own scrolling and from child views; the
            // rest of the gesture comes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInIndexBar(e.getX(), e.getY())) {
                    // A DOWN outside the bar falls through to normal list scrolling.
                    scrollToSection(sectionAt(e.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // currentSection >= 0 means the gesture began on the bar, so a drag may leave the
                // bar and still pick letters.
                if (currentSection >= 0) {
                    scrollToSection(sectionAt(e.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentSection >= 0) {
                    // Clearing hides the preview and the highlight on the next draw; the scroll
                    // position stays where it is.
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        // Events that do not belong to an index gesture scroll the list as usual.
        return super.onTouchEvent(e);
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    public void setIndexBarHighLightTextVisibility(boolean visible) {
        highLightTextVisible = visible;
        invalidate();
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        strokeVisible = visible;
        invalidate();
    }

    public void setIndexTextSize(int textSize) {
        indexTextSize = textSize;
        invalidate();
    }

    public void setIndexBarColor(String color) {
        // Color.parseColor throws IllegalArgumentException on text it cannot read, and the old
        // colour then stays.
        indexBarColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        indexBarTextColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexbarHighLightTextColor(String color) {
        highLightTextColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarCornerRadius(int radius) {
        indexBarCornerRadius = radius;
        invalidate();
    }

    /**
     * 0 is fully transparent, 1 opaque.
     */
    public void setIndexBarTransparentValue(float transparentValue) {
        // Clamped only when drawn, so the stored value may be out of range.
        indexBarTransparentValue = transparentValue;
        invalidate();
    }

    public void setIndexbarMargin(int margin) {
        indexBarMargin = margin;
        invalidate();
    }

    public void setPreviewPadding(int padding) {
        previewPadding = padding;
        invalidate();
    }

    public void setPreviewTextSize(int textSize) {
        previewTextSize = textSize;
        invalidate();
    }

    public void setPreviewColor(String color) {
        previewColor = Color.parseColor(color);
        invalidate();
    }

    public void setPreviewTextColor(String color) {
        previewTextColor = Color.parseColor(color);
        invalidate();
    }

    /**
     * 0 is fully transparent, 1 opaque.
     */
    public void setPreviewTransparentValue(float transparentValue) {
        previewTransparentValue = transparentValue;
        invalidate();
    }
}
