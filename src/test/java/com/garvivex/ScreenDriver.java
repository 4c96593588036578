/*
 * Acts on screens the way a person would and then runs the main looper, so what a tap started has
 * happened by the time a helper returns. Helpers that depend on work finishing later (toasts,
 * dialogs, the country list, the login screen's row taps) wait through LiveServer.idleUntil with a
 * condition instead of checking once. Screens are followed with LiveServer.next, and sent messages
 * are read from the server's outbox. Tests combine these in the order a person acts: reach a
 * screen, pick a country, type, tap, then read what shows.
 */
package com.garvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Server;
import server.State;

/** What a person does on a screen: types, taps, picks a country, reads a message, opens a link. */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    /**
     * From the launcher (or the splash that a screen restarted) through the welcome and login
     * screens, then the login screen's row with that id; returns the screen the row opens (row 0:
     * the login screen itself).
     */
    public static Activity loginScreen(Activity splash, int row) {
        // The splash moves on to the welcome screen without any tap.
        Activity welcome = LiveServer.next(splash);
        tap(welcome, R.id.login_btn);
        Activity login = LiveServer.next(welcome);
        assertEquals(LoginActivity.class, login.getClass());
        // Row 0 means the caller wants the login screen itself.
        if (row == 0) {
            return login;
        }
        tap(login, row);
        return LiveServer.next(login);
    }

    public static Activity loginScreenFromTheStart(int row) {
        // A fresh splash, built and set up by Robolectric as the launcher would start it.
        return loginScreen(Robolectric.buildActivity(SplashActivity.class).setup().get(), row);
    }

    /** The one message that the server sent since its outbox held sentBefore messages. */
    public static State.Message sentSince(Server server, int sentBefore) {
        List<State.Message> outbox = server.outbox();
        // Exactly one new message is allowed: with sentBefore 3 the outbox must hold 4, and the
        // new one is at index 3.
        assertEquals("messages sent", sentBefore + 1, outbox.size());
        return outbox.get(sentBefore);
    }

    /** The link screen opened with a link as the system opens it; returns the screen the app goes on to. */
    public static Activity openLink(String link) {
        // The link screen hands on to one screen before the one returned, so next is applied
        // twice.
        return LiveServer.next(LiveServer.next(openLinkScreen(link)));
    }

    /**
     * The screen that the system opens a link from an SMS or e-mail with (by the manifest's
     * filters: MagicLinkActivity), opened with it.
     */
    public static Activity openLinkScreen(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving a browsable view intent through the package manager checks that the manifest's
        // filters really route this link to MagicLinkActivity, not just that the activity exists.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals("the system opens " + link + " with", MagicLinkActivity.class.getName(),
                target == null ? null : target.activityInfo.name);
        // The resolved class is set on the intent before Robolectric builds the activity with it.
        view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        return Robolectric.buildActivity(MagicLinkActivity.class, view).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Sets the text directly, with no key events; the main looper runs at the next tap.
        field.setText(text);
    }

    /** Taps the view and lets the main looper run what the tap started. */
    public static void tap(View view) {
        // A hidden view is refused, so a test cannot press something a person could not see.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        // Idling runs the work the click posted to the main thread, such as starting a screen or
        // showing a dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Lets a screen run for a second and forgets the screens it opened by itself meanwhile (Home
     * opens the dashboard's popups), so that the next screen a test waits for is its own.
     */
    public static void settle(Activity activity) {
        // A condition that never holds makes idleUntil use the whole 1000 ms.
        LiveServer.idleUntil(() -> false, 1000);
        // Each call takes one started intent off the queue, so the loop runs until it is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The error set on a field, or null. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The text of the last toast, once one shows (or null). */
    public static String toastAfter(Runnable action) {
        // Earlier toasts are forgotten so only those from the action count.
        ShadowToast.reset();
        action.run();
        // The wait's outcome is not checked here; a missing toast shows up in the caller's
        // assertion.
        LiveServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on top, once one that holds the view with that id shows. */
    public static Dialog shownDialog(int idInside) {
        // The view id tells dialogs apart, since the latest dialog may be an unrelated one.
        LiveServer.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(idInside) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked again after the wait so that a timeout fails with a clear message.
        assertTrue("no dialog with that view shows", dialog != null && dialog.isShowing()
                && dialog.findViewById(idInside) != null);
        return dialog;
    }

    /**
     * Opens the country picker with the view that opens it, searches for the name and taps the
     * country of that name in the list (SelectCountryWithSearch).
     */
    public static void pickCountry(Activity activity, int openerId, String name) {
        // A tap before the opener has a click listener would do nothing, so the helper waits for
        // one.
        LiveServer.idleUntil(() -> activity.findViewById(openerId).hasOnClickListeners());
        // Earlier dialogs are forgotten so shownDialog finds the picker just opened.
        ShadowDialog.reset();
        tap(activity, openerId);
        Dialog picker = shownDialog(R.id.rvSelectCountry);
        SearchView search = picker.findViewById(R.id.svSelectCountrySearch);
        // false filters the list by the query without submitting it.
        search.setQuery(name, false);
        RecyclerView list = picker.findViewById(R.id.rvSelectCountry);
        View[] item = new View[1];
        // On each try the list is measured and laid out at 1080 by 1920 so that RecyclerView
        // creates child rows for the filtered data.
        LiveServer.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The first row with any text containing the name is taken.
                if (allTexts(list.getChildAt(i)).contains(name)) {
                    item[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        assertNotNull("the picker lists no " + name, item[0]);
        // The row is clicked directly, then the looper runs so the choice reaches the screen.
        item[0].performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts under a view, shown or not. */
    public static List<String> allTexts(View view) {
        List<String> into = new ArrayList<>();
        collect(view, into);
        return into;
    }

    private static void collect(View view, List<String> into) {
        // Buttons and EditTexts are TextViews too, so their texts are included.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        // Children are visited depth first in child order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
