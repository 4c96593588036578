/*
 * Turns an incoming deep-link Uri into an action and then closes itself. onCreate passes the
 * intent data to openDeepLink2, which copies the query string into a map, normalises the path and
 * checks the scheme and host. It then hands a page name to doRedirect. doRedirect either sends the
 * link's token to LoginManager and returns to the splash screen, or forwards the page and
 * parameters to XAppRedirection.
 */
package com.garvivex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garvivex.core.LoginManager;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XAppRedirection;
import com.garvivex.models.LoggedInInfoObject;

import java.util.HashMap;
import java.util.Set;

public class MagicLinkActivity extends BaseActivity {

    //Scheme
    private final String frxScheme = "frx";
    //Host, HTTPS scheme and HTTPS host
    private final String frxHost = "magic";
    private final String httpsScheme = "https";
    private final String httpsHost = "app-links.example";

    //Supported Deep Links
    private static final String VERIFY_DEEP_LINK = "verify";
    private static final String LOGIN_DEEP_LINK = "login";
    private static final String GENERIC_DEEP_LINK = "deeplink"; //This opens a Generic DeepLink via XAppRedirection


    /**
     * Chooses the action by page name. A null page goes straight to the splash screen, "verify"
     * and "login" run a token request, and any other name is treated as a generic page for
     * XAppRedirection.
     */
    private void doRedirect(String page, HashMap<String, String> params, Uri uri) {
        if (page == null) {
            startSplashActivity();
        }
        else if (page.equals(VERIFY_DEEP_LINK)) {
            LoginManager loginManager = LoginManager.getInstance(this);
            // The token comes from the link's query string, while settingsuid comes from the
            // current session's logged-in info. Both outcomes end on the splash screen; the error
            // path shows the message first.
            loginManager.verifyToken(uri.getQueryParameter("token"), (String) session.getLoggedInInfo().get("settingsuid"), new LoginManager.RequestCallback() {
                @Override
                public void onError(String errorMsg) {
                    loginManager.showErrorMessage(errorMsg);
                    // runOnUiThread posts the switch to the splash screen to the UI thread,
                    // whatever thread the callback runs on.
                    runOnUiThread(() -> startSplashActivity());
                }

                @Override
                public void onSuccess() {
                    runOnUiThread(() -> startSplashActivity());
                }
            });
        }
        else if (page.equals(LOGIN_DEEP_LINK)) {
            LoginManager loginManager = LoginManager.getInstance(this);
            // Unlike verify, login sends only the token. On success the returned
            // LoggedInInfoObject is not used here, and success and failure both end on the splash
            // screen.
            loginManager.proceedWithToken(uri.getQueryParameter("token"), new LoginManager.LoginCompleteCallback() {
                @Override
                public void onSuccess(LoggedInInfoObject liInfo) {
                    runOnUiThread(() -> startSplashActivity());
                }

                @Override
                public void onError(String errorMsg) {
                    loginManager.showErrorMessage(errorMsg);
                    runOnUiThread(() -> startSplashActivity());
                }
            });
        }
        else {
            XAppRedirection.handleDeepLinking(this, page, params);
            finish();
        }
    }

    private void openDeepLink2(Uri uri) {

        // Uri getters can return null, for example getScheme on a relative Uri. The
        // NullPointerException that the trim and equals calls below would then throw is caught in
        // onCreate, which finishes.
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        Set<String> queryParameters = uri.getQueryParameterNames();

        // Each parameter name maps to its first value, because getQueryParameter returns only the
        // first. For ?redirect=shop&id=7 the map holds redirect=shop and id=7.
        HashMap<String, String> queryParametersList = new HashMap<>();
        if (queryParameters != null && !queryParameters.isEmpty()) {
            for(String query : queryParameters) {
                queryParametersList.put(query, uri.getQueryParameter(query));
            }
        }

        // Drops one trailing slash and then the leading character, so "/verify/" becomes "/verify"
        // and then "verify". An empty path stays empty.
        path = path.trim();
        if (!path.isEmpty() && path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length()-1);
        }

        if (!path.isEmpty()) {
            path = path.substring(1);
        }

        if (scheme.equals(frxScheme)) {
            if (!host.equals(frxHost)) {
                return;
            }

            // A frx "deeplink" path takes its page name from the redirect parameter, and the whole
            // parameter map, still including redirect, goes along. Without that parameter nothing
            // happens.
            if (path.equals(GENERIC_DEEP_LINK)) {
                //Check if Generic DeepLink is found
                String redirect = uri.getQueryParameter("redirect");
                if(redirect != null) {
                    doRedirect(redirect, queryParametersList, uri);
                }
                return;
            }
        } else if (!scheme.equals(httpsScheme)) {
            return;
        }

        // Reached for https links and for frx links on the "magic" host other than "deeplink". The
        // normalised path itself is the page name, so a path of /login gives the login branch.
        doRedirect(path, queryParametersList, uri);
    }

    /**
     * CLEAR_TASK together with NEW_TASK clears the existing task so the splash screen starts as
     * its root, and finish then closes this activity.
     */
    private void startSplashActivity() {
        Intent boardIntent = new Intent(this, SplashActivity.class);
        boardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        boardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(boardIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Set before parsing, because the verify branch of doRedirect reads the logged-in info
        // from session.
        session = SessionManager.getInstance(this);

        Intent intent;
        try {
            intent = getIntent();
            if (intent != null && intent.getData() != null) {
                openDeepLink2(intent.getData());
            } else {
                finish();
            }
        }
        catch(NullPointerException nullEx) {
            finish();
        }
    }
}
