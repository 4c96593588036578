/*
 * Gathers static helpers shared across the app: Firebase and AppsFlyer events built from the cart
 * held by the XCheckout singleton, in-app dialogs and full-screen popups driven by popup models,
 * device identifiers plus a random salted id kept in storage, layered Base64 encoding for the API
 * password, keyboard and animation helpers, and a launcher shortcut for an STK activity. Most
 * methods stand alone. Shared state is the static compiled HTML pattern, the XCheckout and
 * SessionManager singletons, and the static callback handed to PopupInfoActivity. Dialog buttons
 * go either to caller listeners or to XAppRedirection.
 */
package com.garvivex.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvivex.PopupInfoActivity;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.garvivex.StartApplication;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.home.Fragments.Adapters.CoverageAdapter;
import com.garvivex.models.Dashboard.AnnouncementBar;
import com.garvivex.models.FullpagePopupObject;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PaymentPay.PaymentPayObject;
import com.garvivex.models.PaymentPay.Shipping;
import com.garvivex.models.Products.Product;
import com.garvivex.multiButtonFullpagePopup.MultiBtnPopupInfoActivity;
import com.garvivex.multiButtonFullpagePopup.MultiButtonFullPagePopupObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dmax.dialog.SpotsDialog;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.Contract;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;

// This is a helper class that stores app common code
public class AppUtils {

    /**
     * Matches one tag: a '<', then any run of double-quoted text, single-quoted text or characters
     * other than quotes and '>', then a closing '>'. A '>' inside a quoted attribute therefore
     * does not end the match, so "<a title='x>y'>" matches as one tag. Loose text such as "a < b >
     * c" also matches, because "< b >" fits the pattern.
     */
    private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    /**
     * Recompiled from HTML_PATTERN on every hasHTMLTags call and shared by all callers. Each call
     * overwrites it before using it, so no call depends on an earlier value.
     */
    private static Pattern pattern;

    private static CoverageAdapter adapter;

    /**
     * Walks up to twenty candidate STK launcher components and stops at the first one the package
     * manager can resolve. For that match it first broadcasts a removal of the old shortcut, then
     * an install broadcast with a fixed label and the app's STK icon, and sets the session flag.
     * If no candidate resolves, nothing is broadcast and the flag is left unchanged. An exception
     * for one candidate is printed, and the loop moves on to the next.
     */
    public static void addSTKShortcut(Context context) {
        // The pre-increment is checked before each pass, so n takes the values 0 to 19, twenty
        // passes in all. There is no case 0, so the first pass falls into default, and cases 1 to
        // 19 follow in order.
        for (int n = -1; ++n <= 19; ) {
            String className = "";
            String packageName = "";
            switch (n) {
                // Reached only on the first pass (n == 0). The class and the package are each
                // found by their own scan, and each falls back to the com.android.stk defaults
                // when its scan returns null.
                default:
                    className = AppUtils.getSTKClass(context);
                    packageName = AppUtils.getSTKPackage(context);
                    if (className == null) {
                        className = "com.android.stk.StkMain";
                    }
                    if (packageName == null) {
                        packageName = "com.android.stk";
                    }
                    break;
                // Cases 1 to 19 are fixed pairs split between the com.android.stk and
                // com.android.stk2 packages. Their order sets priority, because the first pair
                // that resolves wins and ends the loop.
                case 1:
                    className = "com.android.stk.StkMain";
                    packageName = "com.android.stk";
                    break;
                case 2:
                    className = "com.android.stk2.StkMain";
                    packageName = "com.android.stk2";
                    break;
                case 3:
                    className = "com.android.stk.StkMenuActivity";
                    packageName = "com.android.stk";
                    break;
                case 4:
                    className = "com.android.stk2.StkMenuActivity";
                    packageName = "com.android.stk2";
                    break;
                case 5:
                    className = "com.android.stk.StkLauncherActivity";
                    packageName = "com.android.stk";
                    break;
                case 6:
                    className = "com.android.stk.StkLauncherActivityI";
                    packageName = "com.android.stk";
                    break;
                case 7:
                    className = "com.android.stk.StkLauncherActivityII";
                    packageName = "com.android.stk";
                    break;
                case 8:
                    className = "com.android.stk.StkLauncherActivityIII";
                    packageName = "com.android.stk";
                    break;
                case 9:
                    className = "com.android.stk.StkLauncherActivityIV";
                    packageName = "com.android.stk";
                    break;
                case 10:
                    className = "com.android.stk2.StkLauncherActivityI";
                    packageName = "com.android.stk2";
                    break;
                case 11:
                    className = "com.android.stk2.StkLauncherActivityII";
                    packageName = "com.android.stk2";
                    break;
                case 12:
                    className = "com.android.stk2.StkLauncherActivityIII";
                    packageName = "com.android.stk2";
                    break;
                case 13:
                    className = "com.android.stk2.StkLauncherActivityIV";
                    packageName = "com.android.stk2";
                    break;
                case 14:
                    className = "com.android.stk.StkLauncherActivity1";
                    packageName = "com.android.stk";
                    break;
                case 15:
                    className = "com.android.stk.StkLauncherActivity11";
                    packageName = "com.android.stk";
                    break;
                case 16:
                    className = "com.android.stk.StkLauncherActivity111";
                    packageName = "com.android.stk";
                    break;
                case 17:
                    className = "com.android.stk2.StkLauncherActivity1";
                    packageName = "com.android.stk2";
                    break;
                case 18:
                    className = "com.android.stk2.StkLauncherActivity11";
                    packageName = "com.android.stk2";
                    break;
                case 19:
                    className = "com.android.stk2.StkLauncherActivity111";
                    packageName = "com.android.stk2";
                    break;
            }

            try {
                Intent shortcutIntent;
                shortcutIntent = new Intent(Intent.ACTION_MAIN);
                // setClassName makes the intent explicit, so the checks below resolve only that
                // exact package and class, not any app that handles ACTION_MAIN.
                shortcutIntent.setClassName(packageName, className);
                shortcutIntent.setAction(Intent.ACTION_MAIN);

                // Both checks must pass: the explicit intent resolves to an activity, and the
                // query returns at least one match. Otherwise this candidate is skipped without
                // any broadcast.
                if (shortcutIntent.resolveActivity(context.getPackageManager()) != null && context.getPackageManager().queryIntentActivities(shortcutIntent, 0).size() > 0) {
                    // The previous shortcut with the same label is removed first, so the launcher
                    // does not keep an older copy pointing to another component.
                    AppUtils.removeSTKShortcut(context);
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "FLEXIROAM X-KIT");
                    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_stk);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                    // This is the launcher broadcast action for adding a shortcut. The "duplicate"
                    // extra set to false asks the launcher not to add a second icon when one with
                    // this label already exists.
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    intent.putExtra("duplicate", false);
                    context.sendBroadcast(intent);
                    // Set as soon as the broadcast is sent. The broadcast gives no confirmation
                    // from the launcher, so the flag records that a request was made, not that the
                    // icon appeared.
                    SessionManager.getInstance(context).setXKitShortcutAdded(true);
                    // Ends the outer for loop, not only the switch, so later candidates are never
                    // tried once one has matched.
                    break;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Adds the page title under "frx_page" and logs an "frx_page_view" AppsFlyer event. When the
     * caller passes a map, that same map is changed and logged. When it passes null, a new map is
     * used.
     */
    private static void afTrackPageView(@NonNull Context context, @NonNull String pageTitle, @Nullable Map<String, Object> eventData) {
        if (eventData == null) {
            eventData = new HashMap<>();
        }
        eventData.put("frx_page", pageTitle);
        AppsFlyerLib.getInstance().logEvent(
                context,
                "frx_page_view",
                eventData);
    }

    /**
     * Writes the bitmap as PNG into memory and returns the bytes. PNG is lossless, so the quality
     * value of 100 has no effect on the output.
     */
    public static byte[] bitmapToByteArray(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Convert a Bundle to a JSONObject.
     *
     * @param bundle to convert
     * @return JSONObject representation of the bundle
     * @throws JSONException if there is a problem constructing the JSONObject.
     *                       (unlikely)
     */
    public static JSONObject bundleToJSONObject(Bundle bundle) throws JSONException {
        // Walks the bundle keys recursively. A nested Bundle becomes a nested JSONObject, a
        // Bundle[] becomes a JSONArray of JSONObjects, and every other value is stored as is. A
        // null bundle yields an empty object. With org.json, putting a null value removes the key,
        // so keys mapped to null do not appear.
        JSONObject json = new JSONObject();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    value = bundleToJSONObject((Bundle) value);
                } else if (value instanceof Bundle[]) {
                    Bundle[] array = (Bundle[]) value;
                    JSONArray jsonArray = new JSONArray();
                    for (Bundle b : array) {
                        jsonArray.put(bundleToJSONObject(b));
                    }
                    json.put(key, jsonArray);
                    // The array was already stored under this key, so the loop skips the generic
                    // put below, which would otherwise replace the JSONArray with the raw
                    // Bundle[].
                    continue;
                }
                json.put(key, value);
            }
        }
        return json;
    }

    /**
     * Copies every key through getString. A value that is not a String, such as an int or a nested
     * Bundle, comes back from getString as null and is stored as null. The extras argument must be
     * non-null, because keySet is called on it directly.
     */
    public static HashMap<String, String> bundleToMap(Bundle extras) {
        HashMap<String, String> map = new HashMap<String, String>();

        Set<String> ks = extras.keySet();
        Iterator<String> iterator = ks.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, extras.getString(key));
        }

        return map;
    }

    /**
     * Returns "" for null or empty input. Otherwise only the first character is upper-cased and
     * the rest is kept, so "hello World" becomes "Hello World". A string that already starts with
     * an upper-case letter is returned as the same instance.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * @param permission to check
     * @param callback   notified whether the permission is granted, refused, or refused and hidden
     */
    public static void checkPermissions(Activity activity, @NonNull String permission, final @NonNull PermissionCallback callback) {
        // Wraps the single permission in a one-element array and hands it to the array version, so
        // both versions report results the same way.
        checkPermissions(activity, new String[]{permission}, callback);
    }

    /**
     * @param permissions array of permissions
     * @param callback    notified whether the permissions are granted, refused, or refused and hidden
     */
    public static void checkPermissions(Activity activity, @NonNull final String[] permissions, final @NonNull PermissionCallback callback) {
        // Loop through every provided permission
        boolean hasPermissions = true;
        // Stops at the first permission that is not held. After the loop, hasPermissions is true
        // only when every permission in the array is granted. An empty array leaves it true, which
        // counts as granted.
        for (String permission : permissions) {
            hasPermissions = Nammu.hasPermission(activity, permission);
            if (!hasPermissions) {
                break;
            }
        }
        if (!hasPermissions) {
            // When any permission is missing, the whole array is requested again, including those
            // already granted. Nammu's result is then converted into this class's own
            // PermissionCallback.
            Nammu.askForPermission(activity, permissions, new pl.tajchert.nammu.PermissionCallback() {
                @Override
                public void permissionGranted() {
                    callback.permissionGranted();
                }

                @Override
                public void permissionRefused() {
                    // Sorts refusals into two kinds. If the system says a rationale should be
                    // shown for at least one permission, the caller gets permissionRefused and may
                    // ask again. If it says so for none, the caller gets
                    // permissionRefusedAndHidden. The loop stops at the first permission that
                    // wants a rationale.
                    boolean shouldShowRequestPermissionRationale = false;
                    for (String permission : permissions) {
                        // From Marshmallow on, the Activity method is called directly. Older
                        // versions go through ActivityCompat, which handles platforms without
                        // runtime permissions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
                        } else {
                            shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        }
                        if (shouldShowRequestPermissionRationale) {
                            break;
                        }
                    }
                    if (shouldShowRequestPermissionRationale) {
                        callback.permissionRefused();
                    } else {
                        callback.permissionRefusedAndHidden();
                    }
                }
            });
        } else {
            // When every permission is already held, permissionGranted runs at once on the calling
            // thread, with no request and no dialog.
            callback.permissionGranted();
        }
    }

    /**
     * Deletes entries from the app's internal cache directory, from the primary external cache
     * directory when one exists, and, on KitKat and later, the entries returned by
     * getExternalCacheDirs. File.delete does not recurse, so a directory that still has content
     * stays. The boolean results are ignored, and exceptions are printed.
     */
    public static void clearCache(@NonNull Context context) {
        try {
            AppUtils.deleteFiles(context.getCacheDir().listFiles());
            if (context.getExternalCacheDir() != null) {
                AppUtils.deleteFiles(context.getExternalCacheDir().listFiles());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppUtils.deleteFiles(context.getExternalCacheDirs());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Slides the view out upward and sets it to GONE only when the animation ends, so it stays
     * visible while moving. If an arrow is given, it is swapped to the collapsed icon as its 200
     * ms rotation starts.
     */
    public static void collapse(final View v, int duration, @Nullable ImageView iv_arrow) {
        YoYo.with(Techniques.SlideOutUp)
                .duration(duration)
                .repeat(0)
                .onEnd(animator -> v.setVisibility(View.GONE))
                .playOn(v);

        if (iv_arrow != null) {
            YoYo.with(Techniques.RotateIn)
                    .repeat(0)
                    .duration(200)
                    .onStart(animator -> iv_arrow.setImageResource(R.drawable.arrow_icon))
                    .playOn(iv_arrow);
        }
    }

    /**
     * Converts the extras key by key. A nested Bundle is detected by its exact class name and
     * converted recursively. Any other value goes through JSONObject.wrap, which turns arrays,
     * collections and maps into JSON types and returns null for values it cannot wrap. A null
     * result removes the key. A JSONException for one key is printed, and that key is skipped.
     */
    public static JSONObject convertBundleToJson(Bundle extras) {
        JSONObject json = new JSONObject();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            try {
                json.put(key, extras.get(key) != null && extras.get(key).getClass().getName().equals("android.os.Bundle") ? convertBundleToJson((Bundle) extras.get(key)) : JSONObject.wrap(extras.get(key)));

            } catch (JSONException e) {
                System.out.println(e.toString());
            }
        }

        return json;
    }

    /**
     * Returns the values in index order, which for a SparseArray is ascending key order, and drops
     * the keys. For example, keys {3:"b", 1:"a"} give ["a", "b"]. A null input returns null, and
     * an empty one returns an empty array.
     */
    public static String[] convertSparseToStringArray(SparseArray<String> sparseArray) {
        if (sparseArray == null) {
            return null;
        }
        List<String> arrayList = new ArrayList<String>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            arrayList.add(sparseArray.valueAt(i));
        }
        return arrayList.toArray(new String[sparseArray.size()]);
    }

    /**
     * Builds a spinner dialog with the localized loading message and a custom style, but does not
     * show it. It cannot be cancelled, so back presses or outside touches do not close it. Callers
     * open and close it with showLoading and hideLoading.
     */
    public static AlertDialog createLoading(@NonNull Context context) {
        return new SpotsDialog.Builder()
                .setContext(context)
                .setMessage(context.getString(R.string.dialog_loading))
                .setTheme(R.style.CustomSpotDialog)
                .setCancelable(false)
                .build();
    }

    /**
     * Decode string using BASE64 and reverse.
     *
     * @param value to decode
     * @return decoded string
     */
    @NonNull
    public static String decode5t2FTS(String value) {
        // Reverses the steps of encode5t2FTS: each of the five rounds reverses the current text
        // and then Base64-decodes it. The rounds therefore unwind in the opposite order to
        // encoding. A null input gives "". Any exception from a malformed value is swallowed, and
        // "" is returned.
        if (value != null) {
            try {
                StringBuilder result = new StringBuilder(value);
                for (int i = 0; i < 5; i++) {
                    // Android's Base64 decoder treats trailing '=' as optional, so text encoded
                    // without padding decodes here. The bytes are turned back into a String with
                    // the platform default charset, the same one getBytes used.
                    result = new StringBuilder(new String(Base64.decode(result.reverse().toString().getBytes(), Base64.NO_PADDING)));
                }
                return result.toString();
            } catch (Exception e) {
                // Its input value cannot be decodable
            }
        }
        return "";
    }

    /**
     * Delete all files in a specific directory.
     *
     * @param path the path to delete.
     * @return TRUE in total success.
     */
    private static boolean deleteFiles(File[] path) {
        // Returns true only when every File in the array was deleted; an empty array counts as
        // success. A null array, any failed delete or an exception gives false. Entries are still
        // attempted after a failure, because the loop does not stop early.
        boolean result = false;
        if (path != null) {
            try {
                boolean sumRes = true;
                for (final File file : path) {
                    if (!file.delete()) sumRes = false;
                }
                result = sumRes;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the system display density, not a Context, and rounds to the nearest pixel. With
     * density 2.75, 16 dp gives Math.round(44.0) = 44 px, and 5 dp gives Math.round(13.75) = 14
     * px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @NonNull
    public static String encode5t2FTS(String value) {
        if (value != null) {
            try {
                StringBuilder result = new StringBuilder(value);
                for (int i = 0; i < 5; i++) {
                    result = new StringBuilder(new String(Base64.encode(result.toString().getBytes(), Base64.NO_PADDING))).reverse();
                }
                // Remove padding
                return result.toString().replace("=", "");
            } catch (Exception e) {
                // Its input value cannot be encoded
            }
        }
        return "";
    }

    /**
     * Mirrors collapse: the view becomes VISIBLE when the slide-down starts, so the motion can be
     * seen. The arrow switches to the up icon during its 200 ms rotation.
     */
    public static void expand(final View v, int duration, @Nullable ImageView iv_arrow) {
        YoYo.with(Techniques.SlideInDown)
                .duration(duration)
                .repeat(0)
                .onStart(animator -> v.setVisibility(View.VISIBLE))
                .playOn(v);

        if (iv_arrow != null) {
            YoYo.with(Techniques.RotateIn)
                    .repeat(0)
                    .duration(200)
                    .onStart(animator -> iv_arrow.setImageResource(R.drawable.arrow_icon_up))
                    .playOn(iv_arrow);
        }
    }

    /**
     * Builds a rounded, shadowed background from resource ids. Gravity TOP doubles the top padding
     * and casts the shadow upward. CENTER pads evenly and casts no vertical offset. Any other
     * gravity doubles the bottom padding and casts the shadow downward. The result is a one-layer
     * LayerDrawable wrapping the ShapeDrawable.
     */
    public static Drawable generateBackgroundWithShadow(@NonNull View view, @ColorRes int backgroundColor, @DimenRes int cornerRadius, @ColorRes int shadowColor, @DimenRes int shadowSize, int gravity) {

        float cornersRadius = view.getContext().getResources().getDimension(cornerRadius);
        // getDimension returns pixels. Despite the Dp suffix, shadowSizeDp holds a pixel count,
        // truncated to an int. The two color variables below hold resolved ARGB colors, not sizes.
        int shadowSizeDp = (int) view.getContext().getResources().getDimension(shadowSize);
        int shadowColorDp = ContextCompat.getColor(view.getContext(), shadowColor);
        int backgroundColorDp = ContextCompat.getColor(view.getContext(), backgroundColor);

        // Define the radii of the four corners for the drawable bg as the same radius of the card
        float[] outerRadius = new float[]{cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius, cornersRadius};

        Paint backgroundPaint = new Paint();
        // Set style of bg of the card
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornersRadius, 0.0f, 0.0f, 0);

        Rect shapeDrawablePadding = new Rect();
        float dx;
        shapeDrawablePadding.left = shadowSizeDp;
        shapeDrawablePadding.right = shadowSizeDp;
        switch (gravity) {
            case Gravity.TOP:
                shapeDrawablePadding.top = shadowSizeDp * 2;
                shapeDrawablePadding.bottom = shadowSizeDp;
                // Integer division truncates toward zero. With a 10 px shadow size, -1 * 10 / 3
                // gives -3, and the default branch gives 10 / 3 = 3. Both are then stored in the
                // float dx.
                dx = -1 * shadowSizeDp / 3;
                break;
            case Gravity.CENTER:
                dx = 0;
                shapeDrawablePadding.top = shadowSizeDp;
                shapeDrawablePadding.bottom = shadowSizeDp;
                break;
            default:
                shapeDrawablePadding.top = shadowSizeDp;
                shapeDrawablePadding.bottom = shadowSizeDp * 2;
                dx = shadowSizeDp / 3;
        }

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(shapeDrawablePadding);
        shapeDrawable.getPaint().setColor(backgroundColorDp);
        // The shadow blur is a third of the corner radius, and dx is passed as the vertical
        // offset, not the horizontal one. With a 12 px radius and a 10 px shadow size under TOP,
        // the shadow has blur 4 and is shifted up by 3 px.
        shapeDrawable.getPaint().setShadowLayer(cornersRadius / 3, 0, dx, shadowColorDp);

        // The view is switched to a software layer so the shadow set on the drawable's paint is
        // drawn by the software pipeline. This replaces any layer type the view had before.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());

        shapeDrawable.setShape(new RoundRectShape(outerRadius, null, null));

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shapeDrawable});
        // The layer inset does not depend on gravity: left and right use the shadow size, and top
        // and bottom use twice that. For a 10 px shadow the insets are 10, 20, 10 and 20.
        drawable.setLayerInset(0, shadowSizeDp, shadowSizeDp * 2, shadowSizeDp, shadowSizeDp * 2);

        return drawable;

    }

    /**
     * <p> Return current Android id.
     * <p> Can return null if READ_PHONE_STATE permission is not granted.
     *
     * @return android id
     */
    @SuppressLint({"HardwareIds"})
    @Nullable
    public static String getAndroidId(Context context) {
        // Reads the secure Android id only when Nammu reports READ_PHONE_STATE as granted. If the
        // permission is missing, or the read throws, the method returns null instead of an id.
        if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            try {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return android_id;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Joins the configured password, a hyphen and the current Unix time in whole seconds, giving
     * "<password>-<seconds>", and encodes the result with encode5t2FTS. The value therefore
     * changes every second.
     */
    public static String getApiPassword() {
        long epochTime = System.currentTimeMillis() / 1000;
        return AppUtils.encode5t2FTS(AppConfig.getApiPassword() + "-" + Long.toString(epochTime));
    }

    @SuppressLint("PackageManagerGetSignatures")
    private String getAppHash(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flags = PackageManager.GET_SIGNING_CERTIFICATES;
            }

            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);

            Signature[] signatures;
            if (packageInfo == null)
                return null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            else
                signatures = packageInfo.signatures;

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(signature.toByteArray());
                final byte[] hashSignature = md.digest();
                // encode into Base64
                if (hashSignature.length > 0) {
                    String base64Hash = Base64.encodeToString(hashSignature, Base64.DEFAULT);

                    return base64Hash;
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parsing with an empty region only works for numbers in international form with a leading
     * '+'. Other input makes parse throw, and 0 is returned. The number is mapped to its region
     * and then back to that region's calling code, so "+44 20 7946 0000" gives "GB" and then 44. A
     * number that matches no region also gives 0.
     */
    public static int getCountryCodeForNumber(@NonNull Context context, @NonNull String phoneNumber) {
        int countryCode = 0;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, ""); // Set empty region code for international format
            String code = phoneUtil.getRegionCodeForNumber(number);
            return phoneUtil.getCountryCodeForRegion(code);
        } catch (Exception ex) {
            // Its input value cannot be parse
        }
        return countryCode;
    }

    /*
     * Returns the Custom String containing country name for Network country not by country code
     * If Country name is not available then returns an empty String
     *
     * */
    @NonNull
    public static String getCurrentNetworkCountry(Context context) {
        // Builds a Locale from the English language code and the network's ISO country code, then
        // asks for its display country name in the device's default display locale. An ISO code of
        // "jp" on an English device gives "Japan". With no network country the code is empty, and
        // the name comes back empty.
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                Locale loc = new Locale(Locale.US.getLanguage(), telephonyManager.getNetworkCountryIso());
                String text = loc.getDisplayCountry();
                if (text != null) {
                    return text;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * <p> Return a final device IMEI.
     * <p> Can return null if READ_PHONE_STATE permission is not granted.
     *
     * @return device IMEI
     */
    @SuppressLint({"HardwareIds"})
    @Nullable
    public static String getDeviceIMEI(Context context) {
        // Returns the telephony device id only when READ_PHONE_STATE is granted and the telephony
        // service exists. Exceptions thrown by getDeviceId, such as a SecurityException from the
        // platform, are caught and turned into null.
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE) && telephonyManager != null) {
            try {
                return telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the named file relative to the external storage root and joins its lines with no
     * separator, so "a\nb" comes back as "ab". An empty file gives "". Any IOException, including
     * a missing file, gives null, which getStoredID relies on to fall back.
     */
    public static String getFromExternalStorage(String filename) {
        String ret = "";
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, filename);
            FileInputStream fis = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            StringBuilder buf = new StringBuilder();
            while ((strLine = br.readLine()) != null) {
                buf.append(strLine);
            }
            ret = buf.toString();
            in.close();
        } catch (IOException e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Same reading as getFromExternalStorage, but the file is resolved against
     * Environment.getDataDirectory, the system data root, not the app's private files directory.
     * Missing or unreadable files give null.
     */
    public static String getFromInternalStorage(String filename) {
        String ret = "";
        try {
            File sdCard = Environment.getDataDirectory();
            File file = new File(sdCard, filename);
            FileInputStream fis = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            StringBuilder buf = new StringBuilder();
            while ((strLine = br.readLine()) != null) {
                buf.append(strLine);
            }
            ret = buf.toString();
            in.close();
        } catch (IOException e) {
            ret = null;
        }
        return ret;
    }

    @SuppressLint("ResourceType")
    @NonNull
    public static String getHexColor(Context context, @ColorRes int resId) {
        // Reads the color resource as text so that it can later be passed to Color.parseColor. Any
        // exception, for example an unknown id, returns the literal "#fff".
        try {
            return context.getResources().getString(resId);
        } catch (Exception e) {
            return "#fff";
        }
    }

    // Get Google Item Category
    public static String getItemCategory(String planType) {
        // Maps "WalletCredits" to "Wallet" and "StarterPack" to "Starter Pack". Every other value,
        // including unknown ones, becomes "Data Plan". A null planType throws, because equals is
        // called on it.
        String itemCategory = "";
        if (planType.equals("WalletCredits")) {
            itemCategory = "Wallet";
        } else if (planType.equals("StarterPack")) {
            itemCategory = "Starter Pack";
        } else {
            itemCategory = "Data Plan";
        }
        return itemCategory;
    }

    // Get Google Item ID
    public static String getItemId(Integer productId, String planVariant) {
        // Adds a prefix for the plan variant to the product id, so ("Regional Plan", 42) gives
        // "R_42" and ("X eSIM", 7) gives "XES_7". The checks are separate ifs, but the variant
        // strings are all different, so at most one matches. An unknown variant returns "".
        String itemId = "";
        // Add the appropriate prefix
        if (planVariant.equals("Global Plan")) {
            itemId = "G" + "_" + productId;
        }
        if (planVariant.equals("Regional Plan")) {
            itemId = "R" + "_" + productId;
        }
        if (planVariant.equals("Local Plan")) {
            itemId = "L" + "_" + productId;
        }
        if (planVariant.equals("Wallet Topup")) {
            itemId = "W" + "_" + productId;
        }
        if (planVariant.equals("Flexi Local Validity")) {
            itemId = "FLV" + "_" + productId;
        }
        if (planVariant.equals("Flexi Global Validity")) {
            itemId = "FGV" + "_" + productId;
        }
        if (planVariant.equals("X SIM")) {
            itemId = "XS" + "_" + productId;
        }
        if (planVariant.equals("X Microchip")) {
            itemId = "XM" + "_" + productId;
        }
        if (planVariant.equals("X eSIM")) {
            itemId = "XES" + "_" + productId;
        }
        return itemId;
    }

    // Get Google Item List ID
    public static String getItemListId(String country, String planVariant) {
        // The first argument is a country value that only matters for regional and local plans,
        // giving "R" or "L" plus the country, for example ("JP", "Local Plan") gives "LJP". The
        // other variants map to fixed ids, and the three starter-pack variants share "SP001". An
        // unknown variant returns "".
        String itemListId = "";
        if (planVariant.equals("Global Plan")) {
            itemListId = "G001";
        }
        if (planVariant.equals("Regional Plan")) {
            itemListId = "R" + country;
        }
        if (planVariant.equals("Local Plan")) {
            itemListId = "L" + country;
        }
        if (planVariant.equals("Wallet Plan")) {
            itemListId = "W001";
        }
        if (planVariant.equals("Flexi Local Validity")) {
            itemListId = "FLV001";
        }
        if (planVariant.equals("Flexi Global Validity")) {
            itemListId = "FGV001";
        }
        if (planVariant.equals("X SIM")) {
            itemListId = "SP001";
        }
        if (planVariant.equals("X Microchip")) {
            itemListId = "SP001";
        }
        if (planVariant.equals("X eSIM")) {
            itemListId = "SP001";
        }
        return itemListId;
    }

    // Get Google Item List name
    public static String getItemListName(String planVariant, String country) {
        // The argument order is the reverse of getItemListId: the variant comes first, then the
        // country. Regional and local plans both become "<country> Data Plan", so ("Local Plan",
        // "Japan") gives "Japan Data Plan". The three starter-pack variants share one list name.
        // An unknown variant gives "".
        String itemListName = "";
        if (planVariant.equals("Global Plan")) {
            itemListName = "Global Data Plan";
        }
        if (planVariant.equals("Regional Plan")) {
            itemListName = country + " Data Plan";
        }
        if (planVariant.equals("Local Plan")) {
            itemListName = country + " Data Plan";
        }
        if (planVariant.equals("Wallet Topup")) {
            itemListName = "Wallet Product List";
        }
        if (planVariant.equals("Flexi Local Validity")) {
            itemListName = "Flexi Local Validity";
        }
        if (planVariant.equals("Flexi Global Validity")) {
            itemListName = "Flexi Global Validity";
        }
        if (planVariant.equals("X SIM")) {
            itemListName = "Starter Pack List";
        }
        if (planVariant.equals("X Microchip")) {
            itemListName = "Starter Pack List";
        }
        if (planVariant.equals("X eSIM")) {
            itemListName = "Starter Pack List";
        }

        return itemListName;
    }

    // Get Google Item Variant
    public static String getItemVariant(String planVariant) {
        // Collapses the plan variant into a coarser type used as AppsFlyer content type: the two
        // validity variants give "Validity Extension", the three starter-pack variants give "SIM",
        // and wallet top-up gives "Wallet Credit". An unknown variant gives "".
        String itemVariant = "";
        if (planVariant.equals("Global Plan")) {
            itemVariant = "Global Plan";
        }
        if (planVariant.equals("Regional Plan")) {
            itemVariant = "Regional Plan";
        }
        if (planVariant.equals("Local Plan")) {
            itemVariant = "Local Plan";
        }
        if (planVariant.equals("Wallet Topup")) {
            itemVariant = "Wallet Credit";
        }
        if (planVariant.equals("Flexi Local Validity")) {
            itemVariant = "Validity Extension";
        }
        if (planVariant.equals("Flexi Global Validity")) {
            itemVariant = "Validity Extension";
        }
        if (planVariant.equals("X SIM")) {
            itemVariant = "SIM";
        }
        if (planVariant.equals("X Microchip")) {
            itemVariant = "SIM";
        }
        if (planVariant.equals("X eSIM")) {
            itemVariant = "SIM";
        }
        return itemVariant;
    }

    @SuppressLint({"HardwareIds"})
    public static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppUtils.getMacAddressNew();
        } else {
            return AppUtils.getMacAddressOld(context);
        }
    }

    /**
     * <p> Return the current device MAC Address from the wlan0 network interface.
     *
     * @return MAC address
     */
    private static String getMacAddressNew() {
        // Returned when no wlan0 interface exists or any exception is thrown. A wlan0 interface
        // with no hardware address returns "" instead, so callers can see three kinds of result.
        String defaultMac = "00:00:00:00:00:00";// default mac address
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // The 0xFF mask stops sign extension, so a byte of -1 becomes "ff" and not
                        // "ffffffff". Each byte is followed by ':', and the last colon is removed
                        // below.
                        res1.append(Integer.toHexString(b & 0xFF)).append(":");
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);// remove the trailing :
                    }
                    // Upper-cases the hex digits, so bytes 0xAA and 0x1B come out as "AA:1B".
                    return res1.toString().toUpperCase();
                }
            }
        } catch (Exception ex) {
        }
        return defaultMac;
    }

    /**
     * <p> Return the current device MAC Address from the WifiManager.
     *
     * @return MAC address
     */
    @SuppressLint("HardwareIds")
    private static String getMacAddressOld(Context context) {
        // Problems are reported as readable strings ("Failed: ..."), not as null, so callers get
        // text in every case. An exception thrown while querying WifiManager falls back to the
        // network-interface lookup.
        String device_mac = "";
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wInfo = wm.getConnectionInfo();
                if (wInfo != null) {
                    device_mac = wInfo.getMacAddress();
                } else {
                    device_mac = "Failed: WifiInfo is null";
                }
            } else {
                device_mac = "Failed: WiFiManager is null";
            }
        } catch (Exception ex) {
            device_mac = AppUtils.getMacAddressNew();
        }
        return device_mac;
    }

    /**
     * Method for getting a pattern match.
     *
     * @return the first match, or null if nothing matches
     */
    public static ClickSpan.PatternMatch getMatch(@RegExp String pattern, String text, Integer start) {
        // Compiles the pattern case-insensitively on every call. A bad pattern, a null text or an
        // out-of-range start index throws inside the try and gives null.
        List<String> matchList = new ArrayList<>();

        ClickSpan.PatternMatch match;
        try {
            Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher regexMatcher = regex.matcher(text);
            // When a start index is given, the search begins there first. If nothing matches from
            // there, or no start was given, find() searches from the beginning, because a failed
            // find(int) resets the matcher. With pattern "ab", text "ab..ab" and start 5, the
            // first search fails and the fallback returns the match at index 0.
            if ((start == null || !regexMatcher.find(start))
                    && !regexMatcher.find()) {
                return null;
            }

            match = new ClickSpan.PatternMatch();
            match.start = regexMatcher.start();
            match.end = regexMatcher.end();
            match.match = regexMatcher.group();

            // Group 0, the whole match, is stored first, followed by each capture group in order.
            // A group that took no part in the match adds null, so the list size is always
            // groupCount() + 1.
            int i = 0;
            match.matches = new ArrayList<>();
            while (i <= regexMatcher.groupCount()) {
                match.matches.add(regexMatcher.group(i));
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            match = null;
        }
        return match;
    }

    public static ArrayList<ClickSpan.PatternMatch> getMatches(@RegExp String pattern, String text, Integer start) {
        // Collects every non-overlapping match, case-insensitively, with the same
        // start-then-fallback rule as getMatch for the first search. If an exception occurs
        // partway through, the matches found so far are returned; a bad pattern returns an empty
        // list.
        ArrayList<ClickSpan.PatternMatch> theList = new ArrayList<>();
        try {
            Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher regexMatcher = regex.matcher(text);
            ClickSpan.PatternMatch match;
            // Only the first search uses the start position; later searches continue after the previous match
            boolean found = (start != null && regexMatcher.find(start))
                    || regexMatcher.find();
            // Each pass records start, end, the full match and all groups, then calls find()
            // again, which carries on after the end of the last match. The loop ends at the first
            // call that finds nothing.
            while (found) {
                match = new ClickSpan.PatternMatch();
                match.start = regexMatcher.start();
                match.end = regexMatcher.end();
                match.match = regexMatcher.group();

                int i = 0;
                match.matches = new ArrayList<>();
                while (i <= regexMatcher.groupCount()) {
                    match.matches.add(regexMatcher.group(i));
                    i++;
                }
                theList.add(match);

                found = regexMatcher.find();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return theList;
    }

    /**
     * <p> Return the current STK class name.
     * <p> Can return null if managed device.
     *
     * @param context current context.
     * @return current STK class name.
     */
    @Nullable
    public static String getSTKClass(@NonNull Context context) {
        // Asks for all launcher activities and returns the first one whose fully qualified class
        // name contains ".stk", in the order the package manager lists them. If none qualifies, it
        // returns null, and addSTKShortcut then uses its default.
        Intent in = new Intent(Intent.ACTION_MAIN, null);
        in.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activitiesList = context.getPackageManager().queryIntentActivities(in, 0);
        String resultClass = null;
        for (ResolveInfo info : activitiesList) {
            if ((null != info.activityInfo) && (null != info.activityInfo.name)) {
                if ((info.activityInfo.name).contains(".stk")) {
                    resultClass = info.activityInfo.name;
                    break;
                }
            }
        }
        return resultClass;
    }

    /**
     * <p> Return the current STK package name.
     * <p> Can return null if managed device.
     *
     * @param context current context.
     * @return current STK package name.
     */
    @Nullable
    public static String getSTKPackage(@NonNull Context context) {
        // Scans all installed applications and returns the first package whose name contains
        // ".stk" and that has a launch intent. Packages with no launcher entry are skipped. If
        // none qualifies, it returns null.
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        String resultPackage = null;
        for (ApplicationInfo packageInfo : packages) {
            if ((null != packageInfo.packageName)) {
                if ((packageInfo.packageName).contains(".stk")
                        && (pm.getLaunchIntentForPackage(packageInfo.packageName) != null)) {
                    resultPackage = packageInfo.packageName;
                    break;
                }
            }
        }
        return resultPackage;
    }

    /**
     * Generate string combination of given length
     *
     * @param length The length of the output string
     * @return The generated string
     */
    public static String getSalt(int length) {
        // Builds a string of the requested length from a 36-character alphabet of upper-case
        // letters and digits. nextFloat is below 1, so the index runs from 0 to 35 and never goes
        // out of bounds. A length of 0 or less gives "".
        StringBuilder s = new StringBuilder();
        String saltChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random rnd = new Random();
        while (s.length() < length) { // length of the random string.
            int index = (int) (rnd.nextFloat() * saltChars.length());
            s.append(saltChars.charAt(index));
        }
        return s.toString();
    }

    public static String getStoredID(String userId) {
        // The userId is used as a file name. External storage is tried first, and internal storage
        // is used only when the external read failed (null) or returned "". If both fail, the
        // result can still be null.
        String storedId = AppUtils.getFromExternalStorage(userId);
        if (storedId == null || storedId.isEmpty()) {
            storedId = AppUtils.getFromInternalStorage(userId);
        }
        return storedId;
    }

    /**
     * Uses find, not matches, so a single tag anywhere is enough: "Hello <b>x</b>" gives true and
     * "5 > 3" gives false. A null text throws when the matcher is created.
     */
    public static boolean hasHTMLTags(String text) {
        boolean hasHTML = false;
        //Compiles the given regular expression into a pattern
        pattern = Pattern.compile(AppUtils.HTML_PATTERN);

        //Matches the given input against pattern
        Matcher matcher = pattern.matcher(text);
        hasHTML = matcher.find();

        return hasHTML;
    }

    public static void hideLoading(AlertDialog loadingDialog) {
        // Does nothing when the dialog is null or already hidden, so it can be called in any
        // state, including twice in a row.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hide the soft keyboard.
     *
     * @param screenView     any view item on your screen
     * @param softInputFlags configure the window which hosts the input method when focused.
     */
    public static void hideSoftKeyboard(Context context, Window softInputFlags, View screenView) {
        // Uses the given view's window token to close the keyboard and then clears that view's
        // focus. With no view, only the window mode below is applied.
        if (screenView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(screenView.getWindowToken(), 0);
            }
            // Clear focus from editTextBox
            try {
                screenView.clearFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sets the window's soft-input mode to always hidden, so the keyboard does not reopen by
        // itself when the window regains focus.
        if (softInputFlags != null) {
            softInputFlags.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Hide the soft keyboard when the user focus out the target {@link EditText}
     *
     * @param editText       target object that you want to track focus
     * @param context        current context
     * @param softInputFlags configure the window which hosts the input method when focused.
     * @param screenView     any view item on your screen
     */
    public static void hideSoftKeyboardOnFocusChanged(EditText editText, Context context, Window softInputFlags, View screenView) {
        if (editText != null) {
            // Replaces any focus listener already on the EditText, because a view holds only one.
            // When focus is lost, the EditText itself supplies the window token, and the
            // screenView argument is not used inside the listener.
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (v != null && !hasFocus) {
                    try {
                        hideSoftKeyboard(context, softInputFlags, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @NonNull
    public static String implode(@NonNull String glue, @NonNull String[] str) {
        // Glue is appended after every item that does not equal the array's last element, and the
        // last element is appended alone. So glue ", " with ["a", "b", "c"] gives "a, b, c". An
        // empty array gives "", and a one-item array gives just that item.
        String glueStr = "";
        for (String item : str) {
            // Check if current key is the last on the array
            if (!item.equals(str[str.length - 1])) {
                glueStr = String.format("%s%s%s", glueStr, item, glue);
            } else {
                glueStr = String.format("%s%s", glueStr, item);
            }
        }
        return glueStr;
    }

    /**
     * validates if the provided String value is empty or not
     *
     * @param str String value to validate
     * @return true if Empty, false else
     */
    @Contract("null -> true")
    public static boolean isEmpty(String str) {
        // Null, empty and whitespace-only text all count as empty, so "   " gives true. trim
        // removes every character up to U+0020, including tabs and newlines.
        return str == null || str.isEmpty() || str.trim().isEmpty();
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageAvailable() {
        // True only when the external storage state is fully mounted (MEDIA_MOUNTED). A read-only
        // mount reports a different state and gives false here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* Checks if external storage is mounted read-only */
    private static boolean isExternalStorageReadOnly() {
        // Combined with the check above by saveToExternalStorage, so a write is attempted only
        // when storage is mounted and not read-only.
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static boolean isValidEmail(CharSequence target) {
        // Matches the whole text against the platform's email pattern. Null gives false, and so
        // does an address with leading or trailing spaces, because matches needs the entire input
        // to fit.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static Bundle mapToBundle(HashMap<String, String> paramsHash) {
        Bundle bundle = new Bundle();
        try {
            // Each entry is copied as a string and then removed from the caller's map through the
            // iterator, so after a normal run the map passed in is empty. String.valueOf turns a
            // null key or value into the text "null".
            Iterator<Map.Entry<String, String>> iter = paramsHash.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> mEntry = iter.next();
                // Add bundle
                bundle.putString(String.valueOf(mEntry.getKey()), String.valueOf(mEntry.getValue()));
                iter.remove();
            }
        } catch (Exception e) {
            // Set it manually
            for (Map.Entry<String, String> entry : paramsHash.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder t = new StringBuilder(messageDigest.length << 1);
            for (byte b : messageDigest) {
                t.append(Character.forDigit((b & 0xf0) >> 4, 16));
                t.append(Character.forDigit(b & 0x0f, 16));
            }
            return t.toString();
        } catch (NoSuchAlgorithmException ignored) {
        }
        // If MD5 is unavailable the input comes back unchanged, so a caller cannot tell a digest
        // from the original text by type alone.
        return s;
    }

    /**
     * Safely converting a string into Double
     *
     * @param value a value that will be parsed to double
     * @return a parsed double value
     */
    public static double parseDouble(String value) {
        // Null, empty or malformed input gives 0.0. Double.parseDouble ignores surrounding
        // whitespace, so " 2.5 " gives 2.5.
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            // Its value cannot be parse
        }
        return 0.0;
    }

    /**
     * Safely converting a string into Float
     *
     * @param value a value that will be parsed to float
     * @return a parsed float value
     */
    public static float parseFloat(String value) {
        // Same contract as parseDouble, but at float precision: unparseable input, including null,
        // gives 0.0f.
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            // Its value cannot be parse
        }
        return 0.0f;
    }

    public static Spanned parseHtmlString(@Nullable String htmlString) {
        // Turns the literal two-character escape sequences backslash-n, backslash-quote and
        // backslash-t into a real newline, quote and tab before HTML parsing. On Nougat and later,
        // compact mode is used and CSS colors are honoured. A null input gives an empty Spanned,
        // so callers never get null.
        if (htmlString != null) {
            htmlString = htmlString.replace("\\n", "\n").replace("\\'", "'").replace("\\t", "\t");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_OPTION_USE_CSS_COLORS);
            } else {
                return Html.fromHtml(htmlString);
            }
        }
        return Html.fromHtml("");
    }

    /**
     * Safely converting a string into Integer
     *
     * @param value a value that will be parsed to integer
     * @return a parsed integer value
     */
    public static int parseInt(String value) {
        // Only plain whole numbers parse. "1.5", "1,000" and values beyond the int range all give
        // 0, the same as null or text.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            // Its value cannot be parse
        }
        return 0;
    }

    @Nullable
    public static String readJsonFromAsset(Context context, String jsonFileName) {
        String json;
        try {
            // Sizes the buffer from available() and reads it in one call, then decodes the bytes
            // as UTF-8. Both branches use the same charset. Any IOException, such as a missing
            // asset, gives null.
            InputStream inputStream = context.getAssets().open(jsonFileName);
            int sizeOfFile = inputStream.available();
            byte[] bufferBytes = new byte[sizeOfFile];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(bufferBytes);
            inputStream.close();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(bufferBytes, StandardCharsets.UTF_8);
            } else {
                json = new String(bufferBytes, Charset.forName("UTF-8"));
            }
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <p> Remove the STK shortcut from the launcher.
     *
     * @param context current context.
     */
    public static void removeSTKShortcut(Context context) {
        // Broadcasts the launcher's uninstall-shortcut action with the same fixed label used by
        // addSTKShortcut and a bare ACTION_MAIN target. Which icon is removed depends on how the
        // launcher matches these two extras.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "FLEXIROAM X-KIT");
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // Sending shortcut info.
        context.sendBroadcast(intent);
    }

    /**
     * The server refused the device id: the stored id is replaced by a new one, then onRemoved
     * runs, or without one the app starts again from the splash, which reads the device id anew.
     */
    public static void removeUdid(Activity activity, @Nullable Runnable onRemoved, AlertDialog loadingDialog) {
        // The loading dialog is closed before any navigation, so it is not left attached to an
        // activity that finishes below. saveIDToDevice writes a new random value over the
        // ".xSettings.prop" file, and its success result is ignored. NEW_TASK together with
        // CLEAR_TASK empties the back stack, so the splash becomes the only screen.
        hideLoading(loadingDialog);
        saveIDToDevice(".xSettings.prop");
        if (onRemoved != null) {
            onRemoved.run();
        } else {
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /*
     * Returns an empty string for null or empty values.
     * */
    @NonNull
    @Contract(pure = true)
    public static String safeString(String value) {
        // Null and empty input both give ""; any other value is returned as it is. Whitespace-only
        // text is not treated as empty, unlike isEmpty.
        return value == null || value.isEmpty() ? "" : value;
    }

    /**
     * Generate a salted ID and save it into the device storage.
     *
     * @param userId User identifier information.
     */
    public static boolean saveIDToDevice(String userId) {
        // Hashes a random 64-character salt with MD5, giving a 32-character hex id, and writes it
        // to a file named after userId. External storage is tried first and internal storage
        // second. The result is false only when both writes fail.
        String saltedId = AppUtils.md5(AppUtils.getSalt(64));
        boolean extResult = AppUtils.saveToExternalStorage(userId, saltedId);
        if (!extResult) {
            // try internal
            extResult = AppUtils.saveToInternalStorage(userId, saltedId);
        }
        return extResult;
    }

    // Method to save a file on the External Storage
    public static boolean saveToExternalStorage(String filename, String value) {
        boolean ret = false;
        // Writes only when external storage is mounted read-write. The file is created or
        // overwritten with the value's default-charset bytes. An IOException, or unavailable
        // storage, gives false so the caller can try internal storage.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard, filename);
                FileOutputStream stream = new FileOutputStream(file);
                stream.write(value.getBytes());
                stream.close();
                ret = true;
            } catch (IOException e) {
                ret = false;
            }
        }
        return ret;
    }

    // Method to save a file on the Internal Storage
    public static boolean saveToInternalStorage(String filename, String value) {
        boolean ret;
        try {
            // Writes under Environment.getDataDirectory, the same root getFromInternalStorage
            // reads from. Any IOException gives false.
            File sdCard = Environment.getDataDirectory();
            File file = new File(sdCard, filename);
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(value.getBytes());
            stream.close();
            ret = Boolean.TRUE;
        } catch (IOException e) {
            ret = Boolean.FALSE;
        }
        return ret;
    }

    public static void scheduleStartPostponedTransition(final Activity activity, final View sharedElement) {
        // Waits for the shared element's first pre-draw, when it has been measured and laid out,
        // and then starts the postponed enter transition. The listener removes itself so it runs
        // only once. Returning true lets that frame draw. It is meant to follow a
        // postponeEnterTransition call, and below Lollipop it starts nothing.
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.startPostponedEnterTransition();
                }
                return true;
            }
        });
    }

    public static void sendAddPaymentInfoFirebaseEvent(String paymentType) {
        Bundle bundle = new Bundle();

        // The items come from the XCheckout cart. Each price and the checkout total are parsed
        // with Double.parseDouble outside any try, so a non-numeric value throws to the caller
        // before any event is sent.
        ArrayList<Product> cartItems = XCheckout.getInstance().getCheckoutItems();
        Bundle[] itemsArr = new Bundle[cartItems.size()];

        for (int i = 0; i < cartItems.size(); i++) {
            Bundle item = new Bundle();
            // Each item bundle carries the derived item id and category, the fixed brand string,
            // the raw plan variant, the unit price and the selected quantity. The other cart
            // events build their items the same way.
            item.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant()));
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItems.get(i).getTitle());
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(cartItems.get(i).getType()));
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, cartItems.get(i).getPlanVariant());
            item.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(cartItems.get(i).getPrice()));
            item.putLong(FirebaseAnalytics.Param.QUANTITY, cartItems.get(i).getSelected_qty());

            itemsArr[i] = item;
        }
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsArr);
        Double shipping;
        // An empty shipping price counts as 0.0. The event value is the cart total minus shipping,
        // so a total of "25.00" with shipping "5.00" is reported as 20.0.
        if (!XCheckout.getInstance().getShippingPrice().isEmpty()) {
            shipping = Double.parseDouble(XCheckout.getInstance().getShippingPrice());
        } else {
            shipping = 0.0;
        }
        double total = Double.parseDouble(XCheckout.getInstance().getTotal()) - shipping;

        try {
            String discountCode = XCheckout.getInstance().getAppliedDiscount();
            // A coupon is added only when a discount code is applied. Payment type, value and
            // currency are all added in the same try, so an exception stops the later keys but
            // still lets the event be sent.
            if (!TextUtils.isEmpty(discountCode)) {
                bundle.putString(FirebaseAnalytics.Param.COUPON, discountCode);
            }

            bundle.putString(FirebaseAnalytics.Param.PAYMENT_TYPE, paymentType);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, total);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
    }

    public static void sendAddShippingInfoFirebaseEvent(Double total, Double shipping) {
        // The caller supplies total and shipping as boxed Doubles, and both are unboxed in the
        // subtraction, so neither may be null. A total of 30.0 with shipping 4.0 gives an event
        // value of 26.0. The shipping tier title comes from XCheckout.
        Bundle bundle = new Bundle();

        String discountCode = XCheckout.getInstance().getAppliedDiscount();
        if (!TextUtils.isEmpty(discountCode)) {
            bundle.putString(FirebaseAnalytics.Param.COUPON, discountCode);
        }

        ArrayList<Product> cartItems = XCheckout.getInstance().getCheckoutItems();
        Bundle[] itemsArr = new Bundle[cartItems.size()];

        for (int i = 0; i < cartItems.size(); i++) {
            Bundle item = new Bundle();
            item.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant()));
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItems.get(i).getTitle());
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(cartItems.get(i).getType()));
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, cartItems.get(i).getPlanVariant());
            item.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(cartItems.get(i).getPrice()));
            item.putLong(FirebaseAnalytics.Param.QUANTITY, cartItems.get(i).getSelected_qty());

            itemsArr[i] = item;
        }
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsArr);

        try {
            bundle.putString(FirebaseAnalytics.Param.SHIPPING_TIER, XCheckout.getInstance().getShippingTypeTitle());
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, total - shipping);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_SHIPPING_INFO, bundle);
    }

    public static void sendAddToCartAFEvent(Product product, Context context) {
        // The price is passed as its raw string and the quantity as a string. The content is the
        // title and description joined by a space. The id and content type come from getItemId and
        // getItemVariant.
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_price", product.getPrice());
        eventValue.put("af_content", product.getTitle() + " " + product.getDesc());
        eventValue.put("af_content_id", AppUtils.getItemId(product.getId(), product.getPlanVariant()));
        eventValue.put("af_content_type", AppUtils.getItemVariant(product.getPlanVariant()));

        eventValue.put("af_currency", "USD");
        eventValue.put("af_quantity", String.valueOf(product.getSelected_qty()));

        AppsFlyerLib.getInstance().logEvent(context,
                "af_add_to_cart",
                eventValue);
    }

    public static void sendAddToCartFirebaseEvent(Product product) {
        // Sends one item, and the event value is unit price times quantity, so "4.50" with a
        // quantity of 2 gives 9.0. Unlike the later keys, the item's price is parsed outside the
        // try.
        String plan = product.getPlanVariant();

        Bundle bundle = new Bundle();
        Bundle item1 = new Bundle();
        item1.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(product.getId(), product.getPlanVariant()));
        item1.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        item1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(product.getType()));
        item1.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
        item1.putString(FirebaseAnalytics.Param.ITEM_VARIANT, plan);
        item1.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(product.getPrice()));
        item1.putLong(FirebaseAnalytics.Param.QUANTITY, product.getSelected_qty());
        Bundle[] items = new Bundle[]{item1};
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items);

        try {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(product.getPrice()) * product.getSelected_qty());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    public static void sendBeginCheckoutAFEvent(Double total, Double shipping, Context context) {
        Double subtotal = 0.0;

        ArrayList<Product> cartItems = XCheckout.getInstance().getCheckoutItems();

        // A one-item cart sends scalar values; a cart with more items sends parallel String arrays
        // with one entry per item. An empty cart matches neither branch, so no event is logged.
        // The total argument is not read in either branch.
        if (cartItems.size() == 1) {
            String title = "";
            String content_id = "";
            String content_type = "";
            String quantity = "";

            for (int i = 0; i < cartItems.size(); i++) {

                subtotal += Double.parseDouble(cartItems.get(i).getPrice()) * cartItems.get(i).getSelected_qty();

                content_id = AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant());
                content_type = AppUtils.getItemVariant(cartItems.get(i).getPlanVariant());
                quantity = String.valueOf(cartItems.get(i).getSelected_qty());
                title = cartItems.get(i).getTitle() + " " + cartItems.get(i).getDesc();

            }
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // af_price is the cart subtotal plus shipping, turned into a string. For one item at
            // 10.0 with quantity 2 and shipping 3.0, the value is "23.0".
            eventValue.put("af_price", String.valueOf(subtotal + shipping));
            eventValue.put("af_content", title);
            eventValue.put("af_content_id", content_id);
            eventValue.put("af_content_type", content_type);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_quantity", quantity);

            AppsFlyerLib.getInstance().logEvent(context,
                    "af_initiated_checkout",
                    eventValue
            );
        } else if (cartItems.size() > 1) {

            String[] content_id = new String[cartItems.size()];
            String[] content_type = new String[cartItems.size()];
            String[] quantity = new String[cartItems.size()];
            String[] title = new String[cartItems.size()];

            for (int i = 0; i < cartItems.size(); i++) {

                // The subtotal adds price times quantity over all items. For items 10.0 x 1 and
                // 5.0 x 2 with shipping 3.0, af_price becomes "23.0". The arrays keep the cart's
                // order, so index i means the same item in every array.
                subtotal = subtotal + (Double.parseDouble(cartItems.get(i).getPrice()) * cartItems.get(i).getSelected_qty());

                content_id[i] = AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant());
                content_type[i] = AppUtils.getItemVariant(cartItems.get(i).getPlanVariant());
                quantity[i] = String.valueOf(cartItems.get(i).getSelected_qty());
                title[i] = cartItems.get(i).getTitle() + " " + cartItems.get(i).getDesc();

            }

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", String.valueOf(subtotal + shipping));
            eventValue.put("af_content", title);
            eventValue.put("af_content_id", content_id);
            eventValue.put("af_content_type", content_type);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_quantity", quantity);

            AppsFlyerLib.getInstance().logEvent(context,
                    "af_initiated_checkout",
                    eventValue);

        }


    }

    public static void sendBeginCheckoutFirebaseEvent(Double total, Double shipping) {
        // Reports the XCheckout cart with an optional coupon. The value is the caller's total
        // minus shipping, so 50.0 with shipping 5.0 gives 45.0.
        Bundle bundle = new Bundle();

        String discountCode = XCheckout.getInstance().getAppliedDiscount();

        if (!TextUtils.isEmpty(discountCode)) {
            bundle.putString(FirebaseAnalytics.Param.COUPON, discountCode);
        }

        ArrayList<Product> cartItems = XCheckout.getInstance().getCheckoutItems();

        Bundle[] itemsArr = new Bundle[cartItems.size()];

        for (int i = 0; i < cartItems.size(); i++) {
            Bundle item = new Bundle();
            item.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant()));
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItems.get(i).getTitle());
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(cartItems.get(i).getType()));
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, cartItems.get(i).getPlanVariant());
            item.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(cartItems.get(i).getPrice()));
            item.putLong(FirebaseAnalytics.Param.QUANTITY, cartItems.get(i).getSelected_qty());

            itemsArr[i] = item;
        }
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsArr);

        try {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, total - shipping);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public static void sendFirebaseAnalyticsEvent(String eventName, Bundle bundle) {
        // Looks up the app's FirebaseAnalytics instance each time and does nothing if none is
        // available, so an event can be dropped without any error.
        FirebaseAnalytics mFirebase = StartApplication.getFirebaseAnalyticsInstance();
        if (mFirebase != null) mFirebase.logEvent(eventName, bundle);
    }

    public static void sendGlobalPurchaseEvent(PaymentPayObject result) {

        Bundle bundle = new Bundle();

        // The order id is sent as text, together with a fixed affiliation label. The shipping key
        // is added only if the shipping price parses, because putDouble sits in the same try after
        // the parse.
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(result.getOrder_id()));
        bundle.putString(FirebaseAnalytics.Param.AFFILIATION, "X APP");

        Shipping shipping = result.getShipping();
        Double shippingPrice = 0.0;
        if (shipping != null && shipping.getPrice() != null) {
            try {
                // If parsing fails, shippingPrice stays 0.0, so the value computed below is the
                // full checkout total.
                shippingPrice = Double.parseDouble(shipping.getPrice());
                bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, shippingPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String discountCode = XCheckout.getInstance().getAppliedDiscount();
        if (!TextUtils.isEmpty(discountCode)) {
            bundle.putString(FirebaseAnalytics.Param.COUPON, discountCode);
        }

        ArrayList<Product> cartItems = XCheckout.getInstance().getCheckoutItems();

        Bundle[] itemsArr = new Bundle[cartItems.size()];

        for (int i = 0; i < cartItems.size(); i++) {
            Bundle item = new Bundle();
            item.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant()));
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItems.get(i).getTitle());
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(cartItems.get(i).getType()));
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, cartItems.get(i).getPlanVariant());
            item.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(cartItems.get(i).getPrice()));
            item.putLong(FirebaseAnalytics.Param.QUANTITY, cartItems.get(i).getSelected_qty());

            itemsArr[i] = item;
        }
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsArr);

        try {
            // The value is the XCheckout total minus the parsed shipping price, so a total of
            // "40.00" with shipping "6.00" gives 34.0.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(XCheckout.getInstance().getTotal()) - shippingPrice);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPurchaseAFEvent(PaymentPayObject result, Activity context) {
        String couponCode = XCheckout.getInstance().getAppliedDiscount();

        // A missing shipping object or price, or an unparseable one, leaves shipping at 0.0 for
        // both the revenue and the price figures.
        Double shippingPrice = 0.0;
        Shipping shipping = result.getShipping();
        if (shipping != null && shipping.getPrice() != null) {
            try {
                shippingPrice = Double.parseDouble(shipping.getPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            shippingPrice = 0.0;
        }

        Double subtotal = 0.0;

        ArrayList<Product> cartItems = XCheckout.getInstance().getCheckoutItems();

        // A one-item cart sends scalar fields. The else branch sends arrays and also handles an
        // empty cart, so unlike begin-checkout, a purchase is logged even with no items.
        if (cartItems.size() == 1) {

            String title = "";
            String content_id = "";
            String content_type = "";
            String quantity = "";

            for (int i = 0; i < cartItems.size(); i++) {

                subtotal += Double.parseDouble(cartItems.get(i).getPrice()) * cartItems.get(i).getSelected_qty();

                content_id = AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant());
                content_type = AppUtils.getItemVariant(cartItems.get(i).getPlanVariant());
                quantity = String.valueOf(cartItems.get(i).getSelected_qty());
                title = cartItems.get(i).getTitle() + " " + cartItems.get(i).getDesc();

            }
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Revenue is the order's total price minus shipping, while af_price is the cart
            // subtotal plus shipping. For a total of "30.0", shipping 5.0 and one item at 12.5 x
            // 2, revenue is "25.0" and price is "30.0".
            eventValue.put("af_revenue", String.valueOf(Double.parseDouble(result.getTotal_price()) - shippingPrice));
            eventValue.put("af_price", String.valueOf(subtotal + shippingPrice));
            eventValue.put("af_content", title);
            eventValue.put("af_content_id", content_id);
            eventValue.put("af_content_type", content_type);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_quantity", quantity);
            eventValue.put("af_order_id", String.valueOf(result.getOrder_id()));
            eventValue.put("af_receipt_id", String.valueOf(result.getOrder_id()));

            eventValue.put("af_coupon", couponCode);
            // The coupon may be null or empty, and it is sent as is. The payment method comes from
            // the payment result, not from XCheckout.
            eventValue.put("af_payment_method", result.getPayment_source());
            eventValue.put("af_shipping", String.valueOf(shippingPrice));

            AppsFlyerLib.getInstance().logEvent(context,
                    "af_purchase",
                    eventValue
            );
        } else {

            String[] content_id = new String[cartItems.size()];
            String[] content_type = new String[cartItems.size()];
            String[] quantity = new String[cartItems.size()];
            String[] title = new String[cartItems.size()];

            for (int i = 0; i < cartItems.size(); i++) {

                subtotal = subtotal + (Double.parseDouble(cartItems.get(i).getPrice()) * cartItems.get(i).getSelected_qty());

                content_id[i] = AppUtils.getItemId(cartItems.get(i).getId(), cartItems.get(i).getPlanVariant());
                content_type[i] = AppUtils.getItemVariant(cartItems.get(i).getPlanVariant());
                quantity[i] = String.valueOf(cartItems.get(i).getSelected_qty());
                title[i] = cartItems.get(i).getTitle() + " " + cartItems.get(i).getDesc();

            }

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", String.valueOf(Double.parseDouble(result.getTotal_price()) - shippingPrice));
            eventValue.put("af_price", String.valueOf(subtotal + shippingPrice));
            eventValue.put("af_content", title);
            eventValue.put("af_content_id", content_id);
            eventValue.put("af_content_type", content_type);
            eventValue.put("af_currency", "USD");
            eventValue.put("af_quantity", quantity);
            eventValue.put("af_order_id", String.valueOf(result.getOrder_id()));
            eventValue.put("af_receipt_id", String.valueOf(result.getOrder_id()));

            eventValue.put("af_coupon", couponCode);
            eventValue.put("af_payment_method", result.getPayment_source());
            eventValue.put("af_shipping", String.valueOf(shippingPrice));

            AppsFlyerLib.getInstance().logEvent(context,
                    "af_purchase",
                    eventValue
            );

        }


    }

    public static void sendSelectItemFirebaseEvent(Product templateValuesModel, String planCountry, String planType) {
        Bundle bundle1 = new Bundle();
        // Builds one item without a quantity and wraps it in a list bundle. planType is passed as
        // the country argument of getItemListId, so plan type "JP" with "Local Plan" gives list id
        // "LJP". planCountry feeds the list name.
        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(templateValuesModel.getId(), templateValuesModel.getPlanVariant()));
        bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, templateValuesModel.getTitle());
        bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(templateValuesModel.getType()));
        bundle1.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
        bundle1.putString(FirebaseAnalytics.Param.ITEM_VARIANT, templateValuesModel.getPlanVariant());
        bundle1.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(templateValuesModel.getPrice()));

        Bundle[] items = new Bundle[]{bundle1};
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_LIST_ID, AppUtils.getItemListId(planType, templateValuesModel.getPlanVariant()));
        bundle2.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, AppUtils.getItemListName(templateValuesModel.getPlanVariant(), planCountry));
        bundle2.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items);

        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle2);
    }

    public static void sendViewCartFireBaseEvent(ArrayList<Product> selectedItems) {
        // Unlike the checkout events, this reads the list passed in, not XCheckout. The value adds
        // price times quantity, so items 2.0 x 3 and 1.5 x 2 give 9.0.
        Bundle bundle = new Bundle();
        Bundle itemsBundle[] = new Bundle[selectedItems.size()];

        Double amount = 0.0;
        for (int x = 0; x < selectedItems.size(); x++) {
            Bundle item_bundle = new Bundle();
            // Add price to the total amount
            amount += (Double.parseDouble(selectedItems.get(x).getPrice()) * selectedItems.get(x).getSelected_qty());

            item_bundle.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(selectedItems.get(x).getId(), selectedItems.get(x).getPlanVariant()));
            item_bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedItems.get(x).getTitle());
            item_bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(selectedItems.get(x).getType()));
            item_bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
            item_bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, selectedItems.get(x).getPlanVariant());
            item_bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(selectedItems.get(x).getPrice()));
            item_bundle.putLong(FirebaseAnalytics.Param.QUANTITY, selectedItems.get(x).getSelected_qty());
            itemsBundle[x] = item_bundle;
        }
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsBundle);
        try {
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_CART, bundle);
    }

    public static void sendViewItemAFEvent(Product product, Context context) {
        // Logs an AppsFlyer content view with the raw price string and no quantity. The id and
        // content type are derived in the same way as for add-to-cart.
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_price", product.getPrice());
        eventValue.put("af_content", product.getTitle() + " " + product.getDesc());
        eventValue.put("af_content_id", AppUtils.getItemId(product.getId(), product.getPlanVariant()));
        eventValue.put("af_content_type", AppUtils.getItemVariant(product.getPlanVariant()));
        eventValue.put("af_currency", "USD");

        AppsFlyerLib.getInstance().logEvent(context,
                "af_content_view",
                eventValue);
    }

    public static void sendViewItemFirebaseEvent(Product product) {
        // Sends one item, and the event value is the single unit price parsed again, because no
        // quantity is part of a view.
        String plan = product.getPlanVariant();

        Bundle bundle1 = new Bundle();
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(product.getId(), product.getPlanVariant()));
        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        bundle2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(product.getType()));
        bundle2.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
        bundle2.putString(FirebaseAnalytics.Param.ITEM_VARIANT, plan);
        bundle2.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(product.getPrice()));

        Bundle[] items = new Bundle[]{bundle2};
        bundle1.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items);

        try {
            bundle1.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle1.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(product.getPrice()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle1);


    }

    public static void sendViewItemListAFEvent(String name, String country_code, String item_category, ArrayList<Product> productsItems, Context context) {

        // Only the item ids are sent, as an array in list order. The variant name becomes
        // af_content_variant and the country code becomes af_content_type.
        String[] content_id = new String[productsItems.size()];

        for (int i = 0; i < productsItems.size(); i++) {

            content_id[i] = AppUtils.getItemId(productsItems.get(i).getId(), productsItems.get(i).getPlanVariant());

        }

        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_content_variant", name);
        eventValue.put("af_content_type", country_code);
        eventValue.put("af_content_list", content_id);

        AppsFlyerLib.getInstance().logEvent(context,
                "af_list_view",
                eventValue
        );
    }

    public static void sendViewItemListFirebaseEvent(String name, String country_code, ArrayList<Product> productsItems) {
        // The list id is the country code and the list name is the name argument. Items carry
        // prices but no quantities, and the event has no value or currency.
        Bundle bundle1 = new Bundle();

        Bundle itemsBundle[] = new Bundle[productsItems.size()];

        for (int i = 0; i < productsItems.size(); i++) {

            Bundle item1 = new Bundle();
            item1.putString(FirebaseAnalytics.Param.ITEM_ID, AppUtils.getItemId(productsItems.get(i).getId(), productsItems.get(i).getPlanVariant()));
            item1.putString(FirebaseAnalytics.Param.ITEM_NAME, productsItems.get(i).getTitle());
            item1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppUtils.getItemCategory(productsItems.get(i).getType()));
            item1.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Flexiroam");
            item1.putString(FirebaseAnalytics.Param.ITEM_VARIANT, productsItems.get(i).getPlanVariant());
            item1.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(productsItems.get(i).getPrice()));

            itemsBundle[i] = item1;
        }

        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_LIST_ID, country_code);
        bundle2.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, name);
        bundle2.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsBundle);

        sendFirebaseAnalyticsEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle2);
    }

    public static void setClipboard(@NonNull Context context, String text) {
        // Copies the text under a fixed clip label. The localized confirmation toast appears only
        // when the clipboard service was found, so a missing service changes nothing and shows
        // nothing.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Flexiroam X Copied Text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
        }
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, int dividerHeight) {
        // Lets a ListView inside a scrolling parent show every row. Nothing happens when the list
        // or its adapter is null.
        if (listView == null) return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is inflated and measured with 0,0, which is an unspecified measure spec, so
            // it takes its natural height. The caller's dividerHeight is added once per row.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight() + dividerHeight;
            }
        }
        ViewGroup.LayoutParams layoutParameters = listView.getLayoutParams();
        // The list's own divider height is added for each gap between rows. Three 100 px rows with
        // dividerHeight 2 and a list divider of 1 give 306 + 2 = 308 px.
        layoutParameters.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParameters);
        listView.requestLayout();
    }

    public static void setUpAnnouncementBar(Activity activity, String key, LinearLayout announcementContainer,
                                            TextView announcementMessage, AnnouncementBar announcement) {
        // Does nothing unless all four arguments are non-null. Status 1 shows the bar, and any
        // other status hides it.
        if (activity != null && announcementContainer != null && announcementMessage != null && announcement != null) {
            boolean show = announcement.getStatus() == 1;
            if (show) {
                announcementMessage.setText(announcement.getTitle());
                try {
                    // A server color string is parsed when present. A missing color falls back to
                    // the white resource for the text and to the green resource for the bar
                    // background.
                    if (announcement.getTitle_color() != null && !announcement.getTitle_color().isEmpty()) {
                        announcementMessage.setTextColor(Color.parseColor(announcement.getTitle_color()));
                    } else {
                        announcementMessage.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                } catch (Resources.NotFoundException e) {
                    announcementMessage.setTextColor(activity.getResources().getColor(R.color.white));
                }
                try {
                    if (announcement.getBar_color() != null && !announcement.getBar_color().isEmpty()) {
                        announcementContainer.setBackgroundColor(Color.parseColor(announcement.getBar_color()));
                    } else {
                        announcementContainer.setBackgroundColor(activity.getResources().getColor(R.color.whatsapp_green));
                    }
                } catch (Resources.NotFoundException e) {
                    announcementContainer.setBackgroundColor(activity.getResources().getColor(R.color.whatsapp_green));
                }
                // All popup set-up waits until the bar is clicked, so each click builds a new
                // dialog from the current announcement values.
                announcementContainer.setOnClickListener(v ->
                {

                    // The primary button closes the dialog and redirects to the first button's
                    // target. Its callback logs af_select_promotion only when a campaign id is
                    // set, and the campaign code is what gets sent as af_campaign_id.
                    DialogOnclickListener primaryButtonOnClick =
                            dialog -> {
                                dialog.dismiss();
                                XAppRedirection xAppRedirection = new XAppRedirection(activity, announcement.getButton_redirect1());
                                xAppRedirection.setCallback((isSuccessful, pageId) -> {
                                    if (!AppUtils.isEmpty(announcement.getCampaign_id())) {
                                        Map<String, Object> eventValue = new HashMap<String, Object>();

                                        eventValue.put("af_screen_name", "Dashboard promo pop-up");
                                        eventValue.put("af_campaign_id", announcement.getCampaign_code());
                                        eventValue.put("af_campaign_name", announcement.getCampaign_title());
                                        eventValue.put("af_cta_name", announcement.getButton_title1());

                                        AppsFlyerLib.getInstance().logEvent(activity,
                                                "af_select_promotion",
                                                eventValue);
                                    }
                                });
                                // Discount and gift-card codes go through the same setter, with
                                // the gift card applied after the discount when both are present.
                                // This happens before redirect, so the target page sees the code.
                                if (!AppUtils.isEmpty(announcement.getDiscount_code())) {
                                    XCheckout.getInstance().setAppliedDiscount(announcement.getDiscount_code(), true);
                                }
                                if (!AppUtils.isEmpty(announcement.getGiftcard_code())) {
                                    XCheckout.getInstance().setAppliedDiscount(announcement.getGiftcard_code(), true);
                                }
                                // The promo code is handed over as a bundle extra only when the
                                // redirect target is the apply-promo page. It has to be attached
                                // before redirect is called.
                                if (xAppRedirection.getRedirectPage() == XAppRedirection.Pages.APPLY_PROMO &&
                                        !AppUtils.isEmpty(announcement.getPromo_code())) {
                                    Bundle params = new Bundle();
                                    params.putString("promo_code", announcement.getPromo_code());
                                    xAppRedirection.setBundleExtra(params);
                                }
                                xAppRedirection.redirect();
                            };

                    // Mirrors the primary button, but uses the second redirect and the second
                    // button title for the tracked call-to-action name.
                    DialogOnclickListener secondaryButtonOnClick =
                            dialog -> {
                                dialog.dismiss();
                                XAppRedirection xAppRedirection = new XAppRedirection(activity, announcement.getButton_redirect2());
                                xAppRedirection.setCallback((isSuccessful, pageId) -> {
                                    if (!AppUtils.isEmpty(announcement.getCampaign_id())) {
                                        Map<String, Object> eventValue = new HashMap<String, Object>();

                                        eventValue.put("af_screen_name", "Dashboard promo pop-up");
                                        eventValue.put("af_campaign_id", announcement.getCampaign_code());
                                        eventValue.put("af_campaign_name", announcement.getCampaign_title());
                                        eventValue.put("af_cta_name", announcement.getButton_title2());

                                        AppsFlyerLib.getInstance().logEvent(activity,
                                                "af_select_promotion",
                                                eventValue);
                                    }
                                });
                                if (!AppUtils.isEmpty(announcement.getDiscount_code())) {
                                    XCheckout.getInstance().setAppliedDiscount(announcement.getDiscount_code(), true);
                                }
                                if (!AppUtils.isEmpty(announcement.getGiftcard_code())) {
                                    XCheckout.getInstance().setAppliedDiscount(announcement.getGiftcard_code(), true);
                                }
                                if (xAppRedirection.getRedirectPage() == XAppRedirection.Pages.APPLY_PROMO &&
                                        !AppUtils.isEmpty(announcement.getPromo_code())) {
                                    Bundle params = new Bundle();
                                    params.putString("promo_code", announcement.getPromo_code());
                                    xAppRedirection.setBundleExtra(params);
                                }
                                xAppRedirection.redirect();
                            };
                    com.garvivex.models.GenericPopUpModel.ImageModel image_model = new com.garvivex.models.GenericPopUpModel.ImageModel();
                    // When an image URL is present it is marked as a GIF, so it is loaded on the
                    // GIF path of the dialog loader whatever the file actually is.
                    if (!TextUtils.isEmpty(announcement.getImg_url())) {
                        image_model.setStatus(true);
                        image_model.setIs_gif(true);
                        image_model.setUrl(announcement.getImg_url());
                    } else {
                        image_model.setStatus(false);
                    }
                    com.garvivex.models.Dashboard.GenericButtonModel button_1 = null;
                    // A button model is created only for a non-empty title. Its redirect stays
                    // empty because the listeners passed below handle every click.
                    if (!TextUtils.isEmpty(announcement.getButton_title1())) {
                        button_1 = new com.garvivex.models.Dashboard.GenericButtonModel();
                        button_1.setRedirect("");
                        button_1.setTitle(announcement.getButton_title1());
                    }
                    com.garvivex.models.Dashboard.GenericButtonModel button_2 = null;
                    if (!TextUtils.isEmpty(announcement.getButton_title2())) {
                        button_2 = new com.garvivex.models.Dashboard.GenericButtonModel();
                        button_2.setRedirect("");
                        button_2.setTitle(announcement.getButton_title2());
                    }
                    GenericPopUpModel model = new GenericPopUpModel(true, true, null, image_model, "", announcement.getDesc(), button_1, button_2);
                    model.setEnableTopCloseButton(true);
                    // The dialog is shown first. af_view_promotion is then logged only when a
                    // campaign id is set, again sending the campaign code as the id.
                    showGenericInfoDialog(activity, model, primaryButtonOnClick, secondaryButtonOnClick);
                    if (!isEmpty(announcement.getCampaign_id())) {
                        Map<String, Object> eventData = new HashMap<>();
                        eventData.put("af_screen_name", "Dashboard promo pop-up");
                        eventData.put("af_campaign_id", announcement.getCampaign_code());
                        eventData.put("af_campaign_name", announcement.getCampaign_title());
                        AppsFlyerLib.getInstance().logEvent(activity, "af_view_promotion", eventData);
                    }
                    // Stores the hash code of the title under "announcement_" plus the caller's
                    // key on every click. A changed title therefore stores a different value.
                    SessionManager.getInstance(activity).set("announcement_" + key, announcement.getTitle().hashCode());
                });
                // Returns early so that the GONE below only runs when the status is not 1.
                announcementContainer.setVisibility(View.VISIBLE);
                return;
            }
            announcementContainer.setVisibility(View.GONE);
        }
    }

    public static void showExitModuleDialog(Activity activity, String btnOkText, @NonNull DialogOnclickListener positiveBtnCallback) {
        // The image URL is a drawable resource id written in decimal, which showGenericInfoDialog
        // parses back with Integer.parseInt. Its height is capped at 120 dp.
        com.garvivex.models.GenericPopUpModel.ImageModel image_model = new com.garvivex.models.GenericPopUpModel.ImageModel();
        image_model.setStatus(true);
        image_model.setIs_gif(false);
        image_model.setUrl(String.valueOf(R.drawable.image_startover_resize));
        image_model.setMax_height(dpToPx(120));
        com.garvivex.models.Dashboard.GenericButtonModel button_1 = new com.garvivex.models.Dashboard.GenericButtonModel();
        // Redirect "0" means the first button just closes the dialog, since no first listener is
        // passed. The second button calls positiveBtnCallback.
        button_1.setRedirect("0");
        button_1.setTitle(activity.getString(R.string.dialog_PlanRecommender_Close_btnCancel));
        final com.garvivex.models.Dashboard.GenericButtonModel button_2 = new com.garvivex.models.Dashboard.GenericButtonModel();
        button_2.setRedirect("");
        button_2.setTitle(activity.getString(R.string.dialog_PlanRecommender_Close_btnOk));
        // The inner format wraps the localized message in a centered div. The outer format then
        // puts the bold button text into that message's %s. For example, "Tap %s to leave" with
        // "Exit" becomes "<div ...>Tap <b>Exit</b> to leave</div>".
        showGenericInfoDialog(activity, new GenericPopUpModel(true, false, null, image_model, "", String.format(
                String.format(
                        "<div style=\"text-align: center\">%s</div>",
                        activity.getString(R.string.txt_html_confirm_exit_dialog)
                ),
                "<b>" + btnOkText + "</b>"
        ), button_1, button_2), null, positiveBtnCallback);
    }

    public static void showFullScreenError(@NonNull Context context, AppUtils.ErrorType errorType, PopupInfoActivity.PopupCallback callback) {
        // Every error type shows the same connection issue popup
        String desc = "Connection issue";
        // The title comes from resources while the description is a fixed English string. There is
        // one retry button with an empty redirect, so the popup activity and its callback handle
        // it.
        String title = context.getString(R.string.error_reaching_service);

        com.garvivex.models.Dashboard.GenericButtonModel button = new com.garvivex.models.Dashboard.GenericButtonModel();
        button.setTitle(context.getString(R.string.msg_try_again));
        button.setRedirect("");
        com.garvivex.models.GenericPopUpModel.ImageModel image_model = new com.garvivex.models.GenericPopUpModel.ImageModel();
        image_model.setStatus(true);
        image_model.setIs_gif(false);
        image_model.setUrl(String.valueOf(R.drawable.recommender_card_img));

        showFullScreenInAppNotification(context,
                new FullpagePopupObject(image_model, desc, title,
                        null, null, null, button, null, null, true, ""), callback);
    }

    public static void showFullScreenInAppNotification(Context context, FullpagePopupObject notification,
                                                       PopupInfoActivity.PopupCallback callback) {
        // Record af promo
        if (!AppUtils.isEmpty(notification.getDiscountCode())) {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("af_screen_name", "PN promo pop-up");
            eventData.put("af_campaign_id", notification.getDiscountCode());
            eventData.put("af_campaign_name", notification.getTitle());
            AppsFlyerLib.getInstance().logEvent(context, "af_view_promotion", eventData);
        }
        // Create intent
        Intent intent = new Intent(context, PopupInfoActivity.class);
        // Clear any previous pages
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add notification data
        intent.putExtra("popup", notification);
        // Start custom popup
        context.startActivity(intent);
        // The custom slide-up animation needs an Activity. With any other Context the cast throws,
        // the error is printed, and the popup still opens with the default animation.
        try {
            //Animate the bottom to the top slide of the activity
            Activity ctx = (Activity) context;
            ctx.overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // set popup callback
        PopupInfoActivity.setCallback(callback);
    }

    public static void showFullScreenInfo(Activity activity, FullpagePopupObject popupDto) {
        // Passes a null callback, which is handed to PopupInfoActivity.setCallback like any other
        // value.
        showFullScreenInfo(activity, popupDto, null);
    }

    public static void showFullScreenInfo(Activity activity, FullpagePopupObject popupDto,
                                          PopupInfoActivity.PopupCallback callback) {
        Intent intent = new Intent(activity, PopupInfoActivity.class);
        // On Lollipop and later the popup opens with a scene transition. Older versions turn off
        // the default animation and apply a fade instead. The callback is stored after the launch,
        // as in showFullScreenInAppNotification.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("popup", popupDto);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            // Fade animation
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // set popup callback
        PopupInfoActivity.setCallback(callback);
    }

    public static void showFullScreenInfoWithMultiButtons(Activity activity, String data) {
        // The popup data is passed as a raw string extra. It opens for a result with request code
        // 10001, which the calling activity receives in onActivityResult.
        Intent intent = new Intent(activity, MultiBtnPopupInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("popup", data);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivityForResult(intent, 10001, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            // Fade animation
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivityForResult(intent, 10001);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Nullable
    public static Dialog showGenericInfoDialog(@NonNull final Activity activity, @NonNull GenericPopUpModel model,
                                               @Nullable final DialogOnclickListener btnOneClickListener, @Nullable final DialogOnclickListener btnTwoClickListener) {
        // Returns null, with no dialog created, when the activity is null or finishing. Otherwise
        // it returns the dialog, which may be shown later on the UI thread.
        if (activity != null && !activity.isFinishing()) {

            Dialog dialog = new Dialog(activity);

            // A persistent popup cannot be closed by back presses or outside touches, so only its
            // buttons or the top close button dismiss it.
            if (model.getPersist()) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.generic_dialog_info);
            // Dialog control
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.75f);
            LinearLayout ll_popupLayout = dialog.findViewById(R.id.ll_popupLayout);
            LinearLayout buttonsLayout = dialog.findViewById(R.id.buttonsLayout);
            ImageView ivImage = dialog.findViewById(R.id.ivImage);
            ImageView btn_closeTop = dialog.findViewById(R.id.btn_closeTop);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvDescription = dialog.findViewById(R.id.tvMsg);
            tvDescription.setTextIsSelectable(true);
            Button btnPrimary = dialog.findViewById(R.id.btnPrimary);
            Button btnSecondary = dialog.findViewById(R.id.btnSecondary);
            ll_popupLayout.setBackground(activity.getResources().getDrawable(R.drawable.dialog_bg));
            if (!TextUtils.isEmpty(model.getBackground())) {
                if (model.getBackground().matches("(http|https)://.*")) {
                    XImage.with(dialog.getContext()).load(model.getBackground()).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (bitmap != null) {
                                Drawable dr = new BitmapDrawable(activity.getResources(), bitmap);
                                ll_popupLayout.setBackground(dr);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable drawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                        }
                    });
                } else {
                    ll_popupLayout.setBackgroundColor(Color.parseColor(model.getBackground()));
                }
            }

            // The close listener is always attached. Only the model's top-close flag decides
            // whether the button is visible.
            btn_closeTop.setOnClickListener(view -> dialog.dismiss());
            if (model.isEnableTopCloseButton()) {
                btn_closeTop.setVisibility(View.VISIBLE);
            } else {
                btn_closeTop.setVisibility(View.GONE);
            }
            boolean shouldStack = false;
            // Buttons with neither a background nor a border color get defaults: the first is
            // outlined in dark gray with gray text, and the second is filled dark gray with white
            // text. These values are written back into the model's button objects.
            if (model.getButton_1() != null) {
                if (TextUtils.isEmpty(model.getButton_1().getBg_color()) && TextUtils.isEmpty(model.getButton_1().getBorder_color())) {
                    model.getButton_1().setBorder_color(getHexColor(activity, R.color.deep_darker_gray));
                    model.getButton_1().setBg_color("");
                    model.getButton_1().setText_color(getHexColor(activity, R.color.deep_darker_gray));
                }
                if (model.getButton_2() != null) {
                    if (TextUtils.isEmpty(model.getButton_2().getBg_color()) && TextUtils.isEmpty(model.getButton_2().getBorder_color())) {
                        model.getButton_2().setBorder_color("");
                        model.getButton_2().setBg_color(getHexColor(activity, R.color.deep_darker_gray));
                        model.getButton_2().setText_color(getHexColor(activity, R.color.white));
                    }
                    if (model.getButton_1().getTitle().length() > 10 || model.getButton_2().getTitle().length() > 10)
                        shouldStack = true;
                }
            }
            if (model.getButton_1() != null && model.getButton_2() != null) {
                if (model.getButton_1().getTitle().length() > 10) {
                    shouldStack = true;
                }
                if (model.getButton_2().getTitle().length() > 10) {
                    shouldStack = true;
                }
            }
            // Either title longer than 10 characters stacks the buttons vertically. "Cancel" (6)
            // next to "Go to account" (13) stacks, and "No" next to "Yes" stays side by side.
            buttonsLayout.setOrientation(shouldStack ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            if (model.getImg() != null && model.getImg().getStatus()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Apply top margin if the label is not empty
                params.topMargin = TextUtils.isEmpty(model.getLabel()) ? 0 : dpToPx(8);
                // A banner image gets full-width layout params with only the top margin set above
                // it.
                if (model.isBanner()) {
                    params.setMargins(0, params.topMargin, 0, 0);
                    ivImage.setLayoutParams(params);
                }

                try {
                    // A web URL is loaded from the network with an 80 dp minimum height. Any other
                    // value is read as a drawable resource id string, capped at the model's
                    // maximum height or 80 dp. A value that is not a number hides the image.
                    if (model.getImg().getUrl().matches("(http|https)://.*")) {
                        XImage.with(dialog.getContext()).load(model.getImg().getUrl())
                                .into(ivImage, model.getImg().is_gif());
                        ivImage.setMinimumHeight(dpToPx(80));
                        ivImage.setVisibility(View.VISIBLE);
                    } else {
                        // Set limited height
                        ivImage.setMaxHeight(model.getImg().getMax_height() > 0 ? model.getImg().getMax_height() : dpToPx(80));
                        if (!activity.isFinishing()) {
                            try {
                                XImage.with(dialog.getContext()).load(Integer.parseInt(model.getImg().getUrl()))
                                        .into(ivImage, model.getImg().is_gif());
                                ivImage.setVisibility(View.VISIBLE);
                            } catch (NumberFormatException numberFormatException) {
                                numberFormatException.printStackTrace();
                                ivImage.setVisibility(View.GONE);
                            }
                        } else {
                            ivImage.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ivImage.setVisibility(View.GONE);
                }
            } else {
                ivImage.setVisibility(View.GONE);
            }
            if (model.getLabel() != null && !model.getLabel().isEmpty()) {
                // Text with HTML tags is rendered through parseHtmlString. Plain text is set as
                // is.
                tvTitle.setText(hasHTMLTags(model.getLabel()) ? AppUtils.parseHtmlString(model.getLabel()) : model.getLabel());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            if (model.getDesc() != null && !TextUtils.isEmpty(model.getDesc())) {
                // When neither the title nor the image is visible, the description gets explicit
                // 16 dp side and 12 dp top margins so it does not touch the popup's top edge.
                if (tvTitle.getVisibility() == View.GONE &&
                        ivImage.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(dpToPx(16), dpToPx(12), dpToPx(16), 0);
                    tvDescription.setLayoutParams(params);
                }
                // HTML descriptions keep their own alignment with NO_GRAVITY, and plain text is
                // centered.
                tvDescription.setGravity(hasHTMLTags(model.getDesc()) ? Gravity.NO_GRAVITY : Gravity.CENTER);
                tvDescription.setText(hasHTMLTags(model.getDesc()) ? AppUtils.parseHtmlString(model.getDesc()) : model.getDesc());
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
            // With no button models the whole button row is hidden. Otherwise each button is set
            // up, or hidden, on its own.
            if (model.getButton_1() == null && model.getButton_2() == null) {
                buttonsLayout.setVisibility(View.GONE);
            } else {
                if (model.getButton_1() != null) {
                    btnPrimary.setText(model.getButton_1().getTitle());
                    Drawable background;
                    // On Lollipop and later the rounded ripple drawable gets an SRC color filter,
                    // so the pixels it draws take the button color while its shape stays. Older
                    // versions set a plain background color over the resource.
                    if (!model.getButton_1().getBg_color().isEmpty()) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            btnPrimary.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                            btnPrimary.setBackgroundColor(Color.parseColor(model.getButton_1().getBg_color()));
                        } else {
                            background = activity.getDrawable(R.drawable.ripple_scheme_rounded);
                            if (background != null) {
                                background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(model.getButton_1().getBg_color()), PorterDuff.Mode.SRC));
                            }
                            btnPrimary.setBackground(background);
                        }
                    } else {
                        // With no background color, the button is transparent with a 1 dp border
                        // in the border color and 4 dp corners.
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.TRANSPARENT);
                        // Apply border color setting
                        drawable.setStroke(dpToPx(1), Color.parseColor(model.getButton_1().getBorder_color()));
                        // Set border corner
                        drawable.setCornerRadius(dpToPx(4));
                        btnPrimary.setBackground(drawable);
                    }
                    btnPrimary.setTextColor(Color.parseColor(model.getButton_1().getText_color()));
                    // Click order: a supplied listener wins. Without one, redirect "0" just closes
                    // the dialog. Any other redirect navigates through XAppRedirection and
                    // finishes the host activity.
                    btnPrimary.setOnClickListener(view -> {
                        // Check if there is a defined callback
                        if (btnOneClickListener != null) {
                            btnOneClickListener.onclick(dialog);
                        } else if (model.getButton_1().getRedirect().equals("0")) {
                            dialog.dismiss();
                        } else {
                            new com.garvivex.core.XAppRedirection(activity,
                                    model.getButton_1().getRedirect()).redirect();
                            activity.finish();
                        }
                    });
                    btnPrimary.setVisibility(View.VISIBLE);
                } else {
                    btnPrimary.setVisibility(View.GONE);
                }
                if (model.getButton_2() != null) {
                    btnSecondary.setText(model.getButton_2().getTitle());
                    Drawable background;
                    if (!TextUtils.isEmpty(model.getButton_2().getBg_color())) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            btnSecondary.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                            btnSecondary.setBackgroundColor(Color.parseColor(model.getButton_2().getBg_color()));
                        } else {
                            background = activity.getDrawable(R.drawable.ripple_scheme_rounded);
                            if (background != null) {
                                background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(model.getButton_2().getBg_color()), PorterDuff.Mode.SRC));
                            }
                            btnSecondary.setBackground(background);
                        }
                    } else {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.TRANSPARENT);
                        // Apply border color setting
                        drawable.setStroke(dpToPx(1), Color.parseColor(model.getButton_2().getBorder_color()));
                        // Set border corner
                        drawable.setCornerRadius(dpToPx(4));
                        btnSecondary.setBackground(drawable);
                    }
                    // Same styling and click order as the first button, using the second listener
                    // and the second button's colors and redirect.
                    btnSecondary.setTextColor(Color.parseColor(model.getButton_2().getText_color()));
                    btnSecondary.setOnClickListener(view -> {
                        // Check if there is a defined callback
                        if (btnTwoClickListener != null) {
                            btnTwoClickListener.onclick(dialog);
                        } else if (model.getButton_2().getRedirect().equals("0")) {
                            dialog.dismiss();
                        } else {
                            new com.garvivex.core.XAppRedirection(activity,
                                    model.getButton_2().getRedirect()).redirect();
                            activity.finish();
                        }
                    });
                    btnSecondary.setVisibility(View.VISIBLE);
                } else {
                    btnSecondary.setVisibility(View.GONE);
                }
            }
            if (!activity.isFinishing()) {
                // On the UI thread, runOnUiThread runs show at once. From another thread the call
                // is queued, so the returned dialog may not be showing yet.
                activity.runOnUiThread(dialog::show);
            }
            return dialog;
        }
        return null;
    }

    public static void showLoading(AlertDialog loadingDialog) {
        // Shows the dialog only when it exists and is hidden, so repeated calls do not stack.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public static void showNoMicroChipDialog(Activity activity,
                                             String title, String msg, String promo, String imageUrl, String positiveBtnText,
                                             String negativeBtnText, DialogOnclickListener positiveBtnCallback, DialogOnclickListener negativeBtnCallback) {
        // Nothing is built unless the activity exists and both the title and the message are
        // non-empty. The dialog is never returned, so callers control it only through the button
        // callbacks.
        if (activity != null && title != null && !title.isEmpty() && msg != null && !msg.isEmpty()) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_no_micro_chip);
            ImageView ivImage = dialog.findViewById(R.id.ivImage);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            TextView tvPromo = dialog.findViewById(R.id.tvPromo);
            // Promo text is shown only when provided, and the message is always rendered as HTML.
            if (promo != null && !promo.isEmpty()) {
                tvPromo.setText(promo);
            } else {
                tvPromo.setVisibility(View.GONE);
            }
            TextView tvMessage = dialog.findViewById(R.id.tvMsg);
            tvMessage.setText(AppUtils.parseHtmlString(msg));
            // Controller
            Button btnUseX = dialog.findViewById(R.id.btnPrimary);
            // Secondary
            Button btnCancel = dialog.findViewById(R.id.btnSecondary);
            // Primary
            if (positiveBtnText != null && !positiveBtnText.isEmpty()) {
                btnUseX.setText(positiveBtnText);
            }
            // The primary button is always visible and keeps the layout's own text unless
            // positiveBtnText is given. With no callback it just closes the dialog.
            btnUseX.setOnClickListener(positiveBtnCallback != null ? view -> {
                positiveBtnCallback.onclick(dialog);
            } : view -> dialog.dismiss());
            btnUseX.setVisibility(View.VISIBLE);
            // Cancel
            if (negativeBtnText != null && !negativeBtnText.isEmpty()) {
                btnCancel.setText(negativeBtnText);
                btnCancel.setOnClickListener(negativeBtnCallback != null ? view -> {
                    negativeBtnCallback.onclick(dialog);
                } : view -> dialog.dismiss());
                btnCancel.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.GONE);
            }
            Button btnClose = dialog.findViewById(R.id.btnCancel);
            btnClose.setOnClickListener(view -> dialog.dismiss());
            // When an image URL is given, the dialog is shown only after the load succeeds or
            // fails, so it does not appear before the image has been tried. Without a URL, or if
            // starting the load throws, it is shown at once.
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                try {
                    XImage.with(activity).load(imageUrl).into(ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!activity.isFinishing())
                                activity.runOnUiThread(dialog::show);
                        }

                        @Override
                        public void onError(Exception e) {
                            if (!activity.isFinishing())
                                activity.runOnUiThread(dialog::show);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (!activity.isFinishing())
                        activity.runOnUiThread(dialog::show);
                }
            } else {
                if (!activity.isFinishing())
                    activity.runOnUiThread(dialog::show);
            }
        }
    }

    public static Dialog showPopupWithMultiButtons(@NonNull final Activity activity, MultiButtonFullPagePopupObject model,
                                                   @NonNull final DialogMultiBtnOnclickListener btnOneClickListener) {
        // Returns null when the activity is null or finishing. The dialog cannot be cancelled by
        // back presses or outside touches; only the optional top close button or the listener can
        // close it.
        if (activity != null && !activity.isFinishing()) {

            Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.generic_dialog_multi_btn);
            // Dialog control
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.75f);
            LinearLayout ll_popupLayout = dialog.findViewById(R.id.ll_popupLayout);
            ImageView btn_closeTop = dialog.findViewById(R.id.btn_closeTop);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            LinearLayout buttonsLayout = dialog.findViewById(R.id.buttonsLayout);
            if (model.getHasTopCloseButton()) {
                btn_closeTop.setOnClickListener(view -> dialog.dismiss());
                btn_closeTop.setVisibility(View.VISIBLE);
            } else {
                btn_closeTop.setVisibility(View.GONE);
            }
            // The title is parsed as HTML only when it contains tags, and it is hidden when empty.
            if (!TextUtils.isEmpty(model.getTitle())) {
                tvTitle.setText(hasHTMLTags(model.getTitle()) ? AppUtils.parseHtmlString(model.getTitle()) : model.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            ArrayList<com.garvivex.models.Dashboard.GenericButtonModel> buttons = model.getButtons();

            // A null button list leaves the buttons layout as it is. An empty list hides it, and a
            // non-empty list adds one new Button per model.
            if (buttons != null) {
                // Add the buttons
                if (!buttons.isEmpty()) {
                    // Create param
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
                    // Every button shares one params object: full width, 50 dp tall, with 10 dp
                    // margins on all sides.
                    int margin = dpToPx(10);
                    params.setMargins(margin, margin, margin, margin);

                    for (com.garvivex.models.Dashboard.GenericButtonModel button : buttons) {
                        // Init button
                        Button newButton = new Button(activity);
                        newButton.setLayoutParams(params);
                        // Buttons with neither a background nor a border color get the outlined
                        // dark-gray default, and the button model is changed in place.
                        if (TextUtils.isEmpty(button.getBg_color()) && TextUtils.isEmpty(button.getBorder_color())) {
                            button.setBorder_color(getHexColor(activity, R.color.deep_darker_gray));
                            button.setBg_color("");
                            button.setText_color(getHexColor(activity, R.color.deep_darker_gray));
                        }
                        newButton.setText(button.getTitle());
                        Drawable background;
                        if (!button.getBg_color().isEmpty()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                newButton.setBackgroundResource(R.drawable.ripple_scheme_rounded);
                                newButton.setBackgroundColor(Color.parseColor(button.getBg_color()));
                            } else {
                                background = ContextCompat.getDrawable(activity, R.drawable.ripple_scheme_rounded);
                                if (background != null) {
                                    background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(button.getBg_color()), PorterDuff.Mode.SRC));
                                }
                                newButton.setBackground(background);
                            }
                        } else {
                            // Outlined buttons here use a 2 dp stroke with 6 dp corners, thicker
                            // and rounder than in showGenericInfoDialog.
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setColor(Color.TRANSPARENT);
                            // Apply border color setting
                            drawable.setStroke(dpToPx(2), Color.parseColor(button.getBorder_color()));
                            // Set border corner
                            drawable.setCornerRadius(dpToPx(6));
                            newButton.setBackground(drawable);
                        }
                        // A text color that cannot be parsed falls back to black instead of
                        // throwing.
                        try {
                            newButton.setTextColor(Color.parseColor(button.getText_color()));
                        } catch (Exception e) {
                            newButton.setTextColor(Color.BLACK);
                        }
                        // Each click passes the dialog and that button's redirect string to the
                        // one listener. The dialog is not closed here, so the listener decides.
                        newButton.setOnClickListener(view -> {
                            btnOneClickListener.onclick(dialog, button.getRedirect());
                        });
                        buttonsLayout.addView(newButton);
                    }

                    // Visible the buttons
                    buttonsLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonsLayout.setVisibility(View.GONE);
                }
            }

            if (!activity.isFinishing()) {
                activity.runOnUiThread(dialog::show);
            }
            return dialog;
        }
        return null;
    }

    /**
     * Shows the soft keyboard.
     *
     * @param screenView     any view item on your screen
     * @param softInputFlags configure the window which hosts the input method when focused.
     */
    public static void showSoftKeyboard(Context context, Window softInputFlags, View screenView) {
        // Requests focus first, because the input method shows for the focused view. It then sets
        // the window mode to visible so the keyboard stays up when the window regains focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        screenView.requestFocus();
        if (imm != null) {
            imm.showSoftInput(screenView, 0);
        }
        if (softInputFlags != null) {
            softInputFlags.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public static void showSuccessfulPopup(@NonNull Activity activity, @NonNull String msg, @Nullable com.garvivex.models.Dashboard.GenericButtonModel button) {
        // Wraps the message in a centered paragraph with a trailing <br>. hasHTMLTags is then
        // true, so the text is parsed as HTML with NO_GRAVITY. The optional button has no
        // listener, so its redirect decides what a click does.
        GenericPopUpModel.ImageModel image_model = new GenericPopUpModel.ImageModel();
        image_model.setStatus(true);
        image_model.setIs_gif(false);
        image_model.setUrl(String.valueOf(R.drawable.ic_radio_checked_outline));
        showGenericInfoDialog(activity, new GenericPopUpModel(true, false, null, image_model,
                "", String.format("<p style=\"text-align: center\"> %s </p><br>", msg)
                , button, null), null, null);
    }

    public static void showUnSuccessfulPopup(@NonNull Activity activity, @NonNull String msg) {
        // Shows a cross icon and a single close button whose redirect is "0", so a click only
        // closes the popup.
        GenericPopUpModel.ImageModel image_model = new GenericPopUpModel.ImageModel();
        image_model.setStatus(true);
        image_model.setIs_gif(false);
        image_model.setUrl(String.valueOf(R.drawable.ic_circle_cross_outline));
        com.garvivex.models.Dashboard.GenericButtonModel button = new com.garvivex.models.Dashboard.GenericButtonModel();
        button.setRedirect("0");
        button.setTitle(activity.getString(R.string.txt_close));
        showGenericInfoDialog(activity,
                new GenericPopUpModel(false, false, null, image_model, ""
                        , String.format("<p style=\"text-align: center\"> %s </p><br>", msg),
                        button, null),
                null,
                null);
    }

    public static void slideTheItemUp(View idViewFloating, int bottomMargin) {
        // Animates the bottom margin from its current value to the target in dp over 500 ms. Both
        // ends are captured when the animation is created. With an origin of 0 and a target of 16
        // dp at density 3, the margin is 24 px halfway through. The view's layout params must be
        // MarginLayoutParams.
        Animation a = new Animation() {
            private final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) idViewFloating.getLayoutParams();
            final int originBottomMargin = layoutParams.bottomMargin;
            final int targetBottomMargin = AppUtils.dpToPx(bottomMargin);

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Interpolates linearly and truncates to an int: origin + (target - origin) * t.
                // The params are set again each frame so the new margin is laid out.
                layoutParams.bottomMargin =
                        this.originBottomMargin +
                                (int) ((this.targetBottomMargin - this.originBottomMargin) * interpolatedTime);
                idViewFloating.setLayoutParams(layoutParams);
            }
        };
        a.setDuration(500); // in ms
        idViewFloating.startAnimation(a);
    }

    public static int sparseArrayContains(SparseArray<String> sa, String item) {
        // Returns the position of the first value equal to item, ignoring case, not its key. It
        // returns -1 when there is no match.
        for (int i = 0; i < sa.size(); i++) {
            if (sa.valueAt(i).equalsIgnoreCase(item)) return i;
        }
        return -1;
    }

    /**
     * Returns the snapshot image of the activity view.
     *
     * @param activity focused screen.
     * @return bitmap of the view.
     */
    @Nullable
    public static Bitmap takeScreenshot(Activity activity) {
        // Copies the root view's drawing cache into a new bitmap before the cache is turned off.
        // Turning it off frees the cache bitmap, so the copy must be made first. A null activity
        // gives null.
        if (activity != null) {
            View v = activity.getWindow().getDecorView().getRootView();
            if (v != null) {
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache(true);
                Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
                v.setDrawingCacheEnabled(false);
                return b;
            }
        }
        return null;
    }

    public static float toPixels(@NonNull Context ctx, float dpValue) {
        // Uses the given context's display metrics and returns a float with no rounding. dpToPx,
        // by contrast, uses system metrics and rounds to an int.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, ctx.getResources().getDisplayMetrics());
    }

    public static void toggleVisibilityWithAnimation(View viewToAnimate, int targetVisibility,
                                                     Techniques animationType, int duration) {
        // VISIBLE is applied when the animation starts so an enter animation can be seen. Every
        // target, including GONE or INVISIBLE, is applied again when it ends, so an exit animation
        // plays before the view disappears.
        YoYo.with(animationType)
                .duration(duration)
                .repeat(0)
                .onStart(animator -> {
                    if (targetVisibility == View.VISIBLE) viewToAnimate.setVisibility(targetVisibility);
                })
                .onEnd(animator -> viewToAnimate.setVisibility(targetVisibility))
                .playOn(viewToAnimate);
    }

    /**
     * Passed to showFullScreenError as its errorType argument.
     */
    public enum ErrorType {
        NoInternet,
        ApiDown
    }

    /**
     * checkPermissions calls exactly one of these methods per check. Granted runs at once when
     * everything is already held. The two refusal methods tell apart refusals that still allow a
     * rationale from those that do not.
     */
    public interface PermissionCallback {
        void permissionGranted();

        void permissionRefused();

        void permissionRefusedAndHidden();
    }

    /**
     * Gets the dialog whose button was clicked, so the handler decides whether to close it. A
     * button with a listener skips the dialog's own redirect handling.
     */
    public interface DialogOnclickListener {
        void onclick(Dialog dialog);
    }

    /**
     * Gets the dialog and the clicked button's redirect string. The dialog stays open until the
     * handler closes it.
     */
    public interface DialogMultiBtnOnclickListener {
        void onclick(Dialog dialog, String redirect);
    }
}
