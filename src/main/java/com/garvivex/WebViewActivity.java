/*
 * Opens the page given by the PAGE_URL extra in a WebView under a titled toolbar, or hands
 * non-network links to another app. canLoadUrl is the single gate: onCreate calls it for the first
 * URL and the WebViewClient calls it for every navigation. Through that gate, http and https stay
 * in the view, while other schemes launch an external activity and close this one. Progress
 * callbacks toggle the progress bar, and swipe-to-refresh reloads with a cleared cache unless
 * DISABLE_REFRESH is set. The back key walks the page history before finishing.
 */
package com.garvivex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URISyntaxException;

public class WebViewActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView mWebview;

    /**
     * Parses a URI string into an Intent, adds the browsable category, and clears any explicit
     * component and selector. The result can then resolve only through ordinary intent matching,
     * never by naming a target class.
     */
    private static Intent parseBrowsableUri(String uri, int flags) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, flags);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * Returns true only for network URLs. For any other scheme it tries three forms in order: a
     * plain ACTION_VIEW intent, the URI parsed as an intent: URI, and, on API 22 and later, the
     * URI parsed as an android-app: URI. The first form that resolves to an activity closes this
     * screen and is started. The result is false whether or not anything was launched.
     */
    private boolean canLoadUrl(String strUrl) {
        if (URLUtil.isNetworkUrl(strUrl)) {
            return true; // network URLs are loaded in the web view

        } else {
            // other schemes are handed to an external app, and this screen is closed
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            // resolveActivity returns null when no installed app handles the intent, and that
            // moves on to the parsed forms instead of starting an unresolvable intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                synchronized (this) {
                    finish();
                    startActivity(intent);

                }
            } else {
                try {
                    Intent newIntent = parseBrowsableUri(strUrl, Intent.URI_INTENT_SCHEME);

                    if (newIntent != null && newIntent.resolveActivity(getPackageManager()) != null) {
                        synchronized (this) {
                            finish();
                            startActivity(newIntent);
                        }

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        newIntent = parseBrowsableUri(strUrl, Intent.URI_ANDROID_APP_SCHEME);
                        if (newIntent != null && newIntent.resolveActivity(getPackageManager()) != null) {
                            synchronized (this) {
                                finish();
                                startActivity(newIntent);
                            }
                        }
                    }


                } catch (Exception e) {

                    // If parsing as an intent: URI throws, the android-app form is still
                    // attempted, and a failure there is only printed.
                    try  {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Intent newIntent ;
                            newIntent = parseBrowsableUri(strUrl, Intent.URI_ANDROID_APP_SCHEME);
                            if (newIntent != null && newIntent.resolveActivity(getPackageManager()) != null) {
                                synchronized (this) {
                                    finish();
                                    startActivity(newIntent);
                                }
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntentExtras().getString("PAGE_TITLE");
        String url = getIntentExtras().getString("PAGE_URL");
        // Both booleans are false when the extra is absent, so the version parameter is appended
        // and refresh stays enabled unless the caller opts out.
        boolean excludeVersion = getIntentExtras().getBoolean("EXCLUDE_VERSION");
        boolean disableSwipeRefresh = getIntentExtras().getBoolean("DISABLE_REFRESH");

        if (url != null) {
            if (!excludeVersion) {
                // Picks ? or & depending on whether a query already exists. "/page" becomes
                // "/page?v=400018000", and "/page?a=1" becomes "/page?a=1&v=400018000".
                url += !url.contains("?") ? "?" : "&";
                url += "v=" + 400018000;
            }
            setupNavigationToolbar((null != title ? title : ""));
            progressBar = findViewById(R.id.progressBar);
            mWebview = findViewById(R.id.webview);
            // When this returns false, an external app may already have been started and finish
            // called. isFinishing below tells that case apart from a link nothing could open.
            if (canLoadUrl(url)) {
                mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setDatabaseEnabled(true);
                mWebview.getSettings().setDomStorageEnabled(false);
                mWebview.getSettings().setSupportZoom(true);
                mWebview.getSettings().setUseWideViewPort(true);
                mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mWebview.getSettings().setSafeBrowsingEnabled(true);
                }
                mWebview.loadUrl(url);
                mWebview.setInitialScale(1);
                mWebview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true cancels the WebView's own navigation. This happens for
                        // every non-network URL, after canLoadUrl has tried to hand it elsewhere.
                        return !canLoadUrl(url);
                    }
                });
                mWebview.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Keeps the bar visible while progress is below 100 and hides it at 100,
                        // working alongside the onPageStarted and onPageFinished toggles.
                        progressBar.setVisibility(View.VISIBLE);
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                });
                final SwipeRefreshLayout mySwipeRefreshLayout = findViewById(R.id.swipe_view);
                mySwipeRefreshLayout.setEnabled(!disableSwipeRefresh);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mWebview.setNestedScrollingEnabled(false);
                    // Refresh clears the cache before reloading, and the spinner is stopped right
                    // away rather than when the reload ends.
                    mySwipeRefreshLayout.setOnRefreshListener(() -> {
                        mWebview.clearCache(true);
                        mWebview.reload();
                        mySwipeRefreshLayout.setRefreshing(false);
                    });
                }
                // Successful setup returns here. The finish at the end runs only for a missing URL
                // or a link that could not be opened anywhere.
                return;
            } else if (isFinishing()) {
                return;
            }
        } else {
            (Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT)).show();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists and finishes otherwise. Both back
        // and menu also call the page's open_menu function, and returning true stops the default
        // key handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    } else {
                        finish();
                    }
                    mWebview.loadUrl("javascript:open_menu()");
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    mWebview.loadUrl("javascript:open_menu()");
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
