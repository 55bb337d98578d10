/*
 * Shows a tabbed guide in a WebView. onCreate picks one of two view handlers by screen density,
 * and that handler builds the layout, sets up the WebView and clicks the first tab so a page loads
 * at once. Each tab click dims every tab icon, brightens the chosen one and loads a page. The page
 * comes from a URL built for the current locale when that locale is listed in a string-array
 * resource, and from bundled asset HTML otherwise. The host of the remote page is kept in a field,
 * so the WebView client keeps asset links and same-host http/https links inside the WebView and
 * hands other links to another app, while page scripts can call a bridge that launches an
 * installed app by package name or opens its store listing.
 */
package com.peldatia.android.dodolpop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import com.peldatia.android.dodolpop.control.UrlBuilder;
import com.peldatia.android.dodolpop.control.Util;
import com.peldatia.android.dodolpop.logger.FlurryLogger;
import com.peldatia.android.dodolpop.model.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class SNSGuideActivity extends Activity {

    private WebView mWebView;
    /**
     * Filled in tab1 to tab5 order by initializeView, which only appends, so a second call would
     * add each button twice; index 0 is the tab clicked at setup.
     */
    private ArrayList<RadioButton> mTabBtns = new ArrayList<RadioButton>();
    /**
     * Chosen once in onCreate, and also the click listener for the back button and every tab.
     */
    private ViewHandler mViewHandler;
    /**
     * Host of the last remote guide URL loaded; it stays null until one is loaded and is not
     * changed when an asset page loads, and isGuidePage compares link hosts against it.
     */
    private String mGuideHost;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Low-density screens get the ldpi handler, whose WebView settings, URL builder and asset
        // folders differ; every other density uses the hdpi handler.
        if (Util.getScreenDPI(this) == Constants.DENSITY_LDPI) {
            mViewHandler = new LDPIViewHandler();
        } else {
            mViewHandler = new HDPIViewHandler();
        }
        // Sets the content view and clicks the first tab, so mWebView and mTabBtns are usable only
        // after this returns.
        mViewHandler.initializeView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with endSession in onStop, so each start/stop span is bracketed by one session.
        FlurryLogger.startSession(this);
        FlurryLogger.sendLog("OnStart" + getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryLogger.endSession(this);
    }

    /**
     * Compares locale.toString() exactly against each entry of the snsguide_locales array, so an
     * entry such as "en" matches only a locale string "en" and not "en_US".
     */
    private boolean isWebSupportingLocale(Locale locale)
    {
        boolean supportLanguage = false;

        String strLoc = locale.toString();
        Log.d("dodolpop", "language : " + strLoc);

        String strLocales[] = getResources().getStringArray(R.array.snsguide_locales);

        for (String strSupportLoc : strLocales) {
            if (strLoc.equals(strSupportLoc)) {
                supportLanguage = true;
                break;
            }
        }

        return supportLanguage;
    }

    /**
     * One setup strategy per screen density; the handler is also the click listener for the back
     * and tab buttons.
     */
    private interface ViewHandler extends View.OnClickListener {
        void initializeView();
    }

    private class HDPIViewHandler implements ViewHandler {
        @SuppressLint("SetJavaScriptEnabled")
        public void initializeView() {
            setContentView(R.layout.activity_snsguide);

            findViewById(R.id.btn_previous).setOnClickListener(this);
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab1));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab2));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab3));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab4));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab5));

            for (RadioButton btn : mTabBtns) {
                btn.setOnClickListener(this);
            }

            mWebView = (WebView) findViewById(R.id.webview);
            mWebView.setWebViewClient(new SNSGuideClient());
            // Cache and history are cleared whenever the screen is built, so each page is fetched
            // afresh rather than served from an earlier visit.
            mWebView.clearCache(true);
            mWebView.clearHistory();

            WebSettings set = mWebView.getSettings();

            // Starts at 98 percent with a wide viewport; the ldpi handler uses 100 percent and
            // leaves the wide viewport unset.
            mWebView.setInitialScale(98);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            set.setBuiltInZoomControls(false);
            set.setSupportZoom(false);
            set.setUseWideViewPort(true);
            set.setJavaScriptEnabled(true);
            mWebView.setFocusable(true);
            mWebView.setFocusableInTouchMode(false);

            JavaScriptInterface jsInterface = new JavaScriptInterface();
            // Exposed to page scripts under the name JSInterface; only methods marked
            // @JavascriptInterface can be called from the page.
            mWebView.addJavascriptInterface(jsInterface, "JSInterface");

            // Runs onClick for tab 1, which sets the icon alphas and loads the first page.
            mTabBtns.get(0).performClick();
        }

        public void onClick(View v) {
            if (v.getId() == R.id.btn_previous) {
                finish();
            } else {
                for (RadioButton btn : mTabBtns) {
                    // Index 1 is the top compound drawable, so each tab needs a top icon set in
                    // the layout for this to work.
                    Drawable[] d = btn.getCompoundDrawables();
                    // Every icon is dimmed to 0x33, which is 51 of 255 or about 20 percent, before
                    // the clicked tab's icon is raised to full 0xFF below.
                    d[1].setAlpha(0x33);
                }
                Drawable[] d = ((RadioButton)v).getCompoundDrawables();
                d[1].setAlpha(0xFF);

                // Each tab id maps to a page name without extension, and the same name is used for
                // the remote URL and the asset path.
                switch (v.getId()) {
                    case R.id.btn_tab1:
                        openPage("snsguide_kakao");
                        break;

                    case R.id.btn_tab2:
                        openPage("snsguide_wechat");
                        break;

                    case R.id.btn_tab3:
                        openPage("snsguide_whatsapp");
                        break;

                    case R.id.btn_tab4:
                        openPage("snsguide_facebook");
                        break;

                    case R.id.btn_tab5:
                        openPage("snsguide_band");
                        break;

                    default:
                        Log.e("SNSGuide", "Not registered click event");
                        break;
                }
            }
        }

        private void openPage(String fileName) {
            Locale locale = getResources().getConfiguration().locale;

            if (isWebSupportingLocale(locale)) {
                String url = UrlBuilder.buildSNSGuideUrl(fileName, locale);
                Log.d("dodolpop", "url : " + url);
                // Set before loading, so SNSGuideClient already knows the host when the page's
                // links are checked.
                mGuideHost = Uri.parse(url).getHost();
                mWebView.loadUrl(url);
            } else {
                // fall back to the bundled asset pages
                String loc = Locale.getDefault().getLanguage();
                if (loc != null && loc.equals("ko")) {
                    mWebView.loadUrl("file:///android_asset/snsguide_" + loc + "/" + fileName + ".html");
                } else {
                    mWebView.loadUrl("file:///android_asset/snsguide/" + fileName + ".html");
                }
            }
        }
    }

    /**
     * Same flow as the hdpi handler, but with ldpi URLs and asset folders, 100 percent scale,
     * UTF-8 default text encoding, no horizontal scrollbar and horizontal drags suppressed.
     */
    private class LDPIViewHandler implements ViewHandler {

        @SuppressLint("SetJavaScriptEnabled")
        public void initializeView() {
            setContentView(R.layout.activity_snsguide);

            findViewById(R.id.btn_previous).setOnClickListener(this);
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab1));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab2));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab3));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab4));
            mTabBtns.add((RadioButton) findViewById(R.id.btn_tab5));

            for (RadioButton btn : mTabBtns) {
                btn.setOnClickListener(this);
            }

            mWebView = (WebView) findViewById(R.id.webview);
            mWebView.setWebViewClient(new SNSGuideClient());
            mWebView.clearCache(true);
            mWebView.clearHistory();

            WebSettings set = mWebView.getSettings();

            mWebView.setInitialScale(100);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

            set.setBuiltInZoomControls(false);
            set.setSupportZoom(false);
            set.setJavaScriptEnabled(true);
            mWebView.setFocusable(true);
            mWebView.setFocusableInTouchMode(false);
            // pin horizontal position while dragging so only vertical scrolling happens
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        event.setLocation(0, event.getY());
                    }
                    // Returning false leaves the event, now moved to x = 0, to the WebView's
                    // normal handling.
                    return false;
                }
            });

            JavaScriptInterface jsInterface = new JavaScriptInterface();
            mWebView.addJavascriptInterface(jsInterface, "JSInterface");

            mTabBtns.get(0).performClick();
        }

        public void onClick(View v) {
            if (v.getId() == R.id.btn_previous) {
                finish();
            } else {
                for (RadioButton btn : mTabBtns) {
                    Drawable[] d = btn.getCompoundDrawables();
                    d[1].setAlpha(0x33);
                }
                Drawable[] d = ((RadioButton)v).getCompoundDrawables();
                d[1].setAlpha(0xFF);

                switch (v.getId()) {
                    case R.id.btn_tab1:
                        openPage("snsguide_kakao");
                        break;

                    case R.id.btn_tab2:
                        openPage("snsguide_wechat");
                        break;

                    case R.id.btn_tab3:
                        openPage("snsguide_whatsapp");
                        break;

                    case R.id.btn_tab4:
                        openPage("snsguide_facebook");
                        break;

                    case R.id.btn_tab5:
                        openPage("snsguide_band");
                        break;

                    default:
                        Log.e("SNSGuide", "Not registered click event");
                        break;
                }
            }
        }

        /**
         * Same as the hdpi openPage with "_ldpi" added: a "ko" default language gives folder
         * snsguide_ko_ldpi/, any other language gives snsguide_ldpi/.
         */
        private void openPage(String fileName) {
            Locale locale = getResources().getConfiguration().locale;

            if (isWebSupportingLocale(locale)) {
                String url = UrlBuilder.buildSNSGuideUrlLDPI(fileName, locale);
                Log.d("dodolpop", "url : " + url);
                mGuideHost = Uri.parse(url).getHost();
                mWebView.loadUrl(url);
            } else {
                // fall back to the bundled asset pages
                String loc = Locale.getDefault().getLanguage();
                if (loc != null && loc.equals("ko")) {
                    mWebView.loadUrl("file:///android_asset/snsguide_" + loc + "_ldpi/" + fileName + ".html");
                } else {
                    mWebView.loadUrl("file:///android_asset/snsguide_ldpi/" + fileName + ".html");
                }
            }
        }
    }

    /**
     * web view client
     */
    private class SNSGuideClient extends WebViewClient {
        /**
         * Returns true in every case, so the WebView never loads a link by itself here. Guide
         * pages are loaded explicitly and other links go to an ACTION_VIEW intent, and when no app
         * can handle that intent the URL is only logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (isGuidePage(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.e("dodolpop", "No activity for url : " + url);
            }
            return true;
        }

        /**
         * Asset URLs always count as guide pages. A remote URL counts only if its scheme is http
         * or https and its host equals mGuideHost ignoring case, so a link to the same host
         * written in another case stays inside, while another host or a scheme such as mailto goes
         * out.
         */
        private boolean isGuidePage(String url) {
            if (url == null) {
                return false;
            }
            if (url.startsWith("file:///android_asset/")) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return mGuideHost != null && host != null && host.equalsIgnoreCase(mGuideHost)
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Only logged; no fallback page is shown.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("dodolpop",
                    "WebView errorCode = " + errorCode + " / description = " + description + " / failingUrl = " + failingUrl);
        }
    }

    /**
     * Reached from page scripts, so the package name is whatever string the page passes.
     */
    public class JavaScriptInterface
    {
        @JavascriptInterface
        public void startApp(String pPackageName) {
            Log.d("dodolpop", "Internal called : " + pPackageName);
            PackageManager pm = getPackageManager();

            try {
                // Throws NameNotFoundException when the package is not installed, which skips the
                // launch and goes to the store listing instead.
                pm.getPackageInfo(pPackageName, PackageManager.GET_ACTIVITIES);
                Intent launchIntent = pm.getLaunchIntentForPackage(pPackageName);
                startActivity(launchIntent);
            }
            catch (PackageManager.NameNotFoundException e) {
                try {
                    // Tries the market: scheme first and falls back to the web store page when no
                    // app handles it; the final catch prints any other failure.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pPackageName)));
                }
                catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pPackageName)));
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the runtime for a garbage collection; it may be ignored.
        System.gc();
    }
}
