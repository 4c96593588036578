/*
 * Makes chosen parts of a TextView's text tappable by attaching instances of this ClickableSpan to
 * them and switching the view to a LinkMovementMethod so that taps reach the spans. clickify finds
 * a plain substring and connects it to a callback that takes no arguments. clickifyHref renders
 * the text as HTML, pulls each anchor's href and visible text out of the raw markup with a regex,
 * and connects a callback that receives both. Each span draws with or without an underline
 * according to its own flag.
 */
package com.garvivex.core;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ClickSpan extends ClickableSpan {

    /**
     * Each constructor sets exactly one of listener and linkListener, so onClick fires whichever
     * one the span was built with.
     */
    private OnClickListener listener;
    private String link;
    private OnClickLinkListener linkListener;
    private String displayText;
    private boolean withUnderline;

    public ClickSpan(boolean withUnderline, @NotNull OnClickListener listener) {
        this.withUnderline = withUnderline;
        this.listener = listener;
    }

    public ClickSpan(boolean withUnderline, @NotNull String link, @NotNull String displayText, @NotNull OnClickLinkListener linkListener){
        this.withUnderline = withUnderline;
        this.link = link;
        this.displayText = displayText;
        this.linkListener = linkListener;
    }
    /**
     * Register a callback to be invoked when specific text is clicked.
     * The text must already exist in the TextView's text.
     *
     * @param view          TextView containing the specific text.
     * @param originText    Text which need to be clickified.
     * @param clickableText String to turn into a link.
     * @param listener      Callback to be invoked.
     */
    public static void clickify(TextView view, CharSequence originText, String clickableText, boolean withUnderline, final OnClickListener listener) {
        // Only the first occurrence is spanned. For example, text "Read the terms" with
        // clickableText "terms" gives start 9 and end 14.
        String text = originText.toString();
        CharSequence span = originText;

        ClickSpan clickableSpan = new ClickSpan(withUnderline, listener);
        
        int start = text.indexOf(clickableText);
        int end = start + clickableText.length();
        // When the substring is missing, the method returns before touching the view's text or its
        // movement method.
        if (start == -1) return;

        // Spannable input is marked in place; any other CharSequence is first copied into a
        // SpannableString so that setSpan is available. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        if (originText instanceof Spannable) {
            ((Spannable) span).setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span = SpannableString.valueOf(span);
            ((Spannable) span).setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        view.setText(span);
        // A ClickableSpan only receives taps when the TextView uses a LinkMovementMethod, so one
        // is installed unless the view already has one.
        MovementMethod m = view.getMovementMethod();
        if (!(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Uses the view's current text and always underlines the span.
     */
    public static void clickify(TextView view, String clickableText, OnClickListener listener) {
        clickify(view, clickableText, true, listener);
    }

    public static void clickify(TextView view, String clickableText, boolean withUnderline, final OnClickListener listener) {
        CharSequence text = view.getText();
        clickify(view, text, clickableText, withUnderline, listener);
    }

    public static void clickifyHref(TextView view, CharSequence text, boolean underline, final OnClickLinkListener listener){
        String originText = text.toString();
        // The rendered HTML is what receives spans and is shown, while anchors are searched in the
        // raw markup, so each anchor's position has to be looked up again in the rendered string.
        Spanned formatedString = AppUtils.parseHtmlString(originText);
        ArrayList<PatternMatch> links = AppUtils.getMatches("<a\\s*>?href=[\"'](.*?)[\"']>(.*?)<\\/a>", originText, null);
        for (PatternMatch patternMatch : links) {
            // Group 1 of the regex is the href and group 2 the anchor's inner text. Both are
            // rendered from HTML so that entities match the form that is displayed.
            if(patternMatch.matches.size() < 3) continue;
            Spanned linkText = AppUtils.parseHtmlString(patternMatch.matches.get(1));
            Spanned clickText = AppUtils.parseHtmlString(patternMatch.matches.get(2));
            // AppUtils.getMatch locates the rendered anchor text inside the rendered string. The
            // start and end it reports become the span bounds, and a null result skips that
            // anchor.
            PatternMatch match = AppUtils.getMatch(clickText.toString(), formatedString.toString(), null);
            if(match == null) continue;
            Integer start = match.start;
            Integer end = match.end;

            if (start == -1) continue;
            ClickSpan clickableSpan = new ClickSpan(underline, linkText.toString(), clickText.toString(), listener);
            if (formatedString instanceof Spannable) {
                ((Spannable) formatedString).setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                formatedString = SpannableString.valueOf(formatedString);
                ((Spannable) formatedString).setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The view is reset after each anchor, so once the loop ends it shows the string with
            // every span applied.
            view.setText(formatedString);
        }

        MovementMethod m = view.getMovementMethod();
        if (!(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void clickifyHref(TextView view, boolean underline, final OnClickLinkListener listener){
        CharSequence text = view.getText();
        clickifyHref(view, text, underline, listener);
    }

    @Override
    public void onClick(@NotNull View view) {
        if(listener != null) listener.onClick();
        if(linkListener != null) linkListener.onClick(link, displayText);
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) { // override updateDrawState
        super.updateDrawState(ds);
        ds.setUnderlineText(withUnderline); // set to false to remove underline
    }

    public interface OnClickListener {
        void onClick();
    }

    public interface OnClickLinkListener{
        void onClick(@NotNull String link, @NotNull String text);
    }

    /**
     * clickifyHref reads this result holder: matches at index 1 and 2 supply the href and the
     * text, and start and end give the range to span.
     */
    public static class PatternMatch{
        public String match;
        public int start;
        public int end;
        public ArrayList<String> matches;
    }
}
