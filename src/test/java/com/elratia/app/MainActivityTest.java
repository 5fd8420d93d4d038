/*
 * Drives MainActivity under Robolectric with config injected through ShadowConfigLoader. Each test
 * calls start with relaxed JSON (unquoted keys, single quotes), which org.json accepts. Helpers
 * fake WebResourceRequest and WebResourceError so the installed WebView clients can be called
 * directly, and they idle the main looper so dialogs and posted work settle. Tests cover setting
 * defaults, cache use when offline, the title-bar menu, progress indicators, link routing, error
 * pages, location prompts, back and exit handling, and restoring state on recreation.
 */
package com.elratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfigLoader.class)
public class MainActivityTest {
  private static final String SITE = "https://site.test/";
  /**
   * Prefix of the error asset's URL. Tests expect reason, then code and url query parameters after
   * it, with url percent-encoded.
   */
  private static final String ERROR_PAGE = "file:///android_asset/error.html?reason=";

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private WebView webView;

  /**
   * The static config must be set before buildActivity, because onCreate reads it. A second call
   * in one test builds a fresh activity and repoints all three fields to it.
   */
  private void start(String json) throws Exception {
    ShadowConfigLoader.config = new JSONObject(json);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    webView = activity.findViewById(R.id.webview);
  }

  /**
   * Gives the active network an empty capability set, so it reports no internet capability and
   * MainActivity's offline checks see no connection.
   */
  private static void goOffline() {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
  }

  private String lastUrl() {
    return shadowOf(webView).getLastLoadedUrl();
  }

  /**
   * Returns the client MainActivity installed, so tests can call its callbacks without a real page
   * load.
   */
  private WebViewClient client() {
    return shadowOf(webView).getWebViewClient();
  }

  private WebChromeClient chrome() {
    return shadowOf(webView).getWebChromeClient();
  }

  /**
   * Only the URL and whether it is the main frame vary. Method, headers, gesture and redirect stay
   * fixed because the activity's routing is tested on URL and frame alone.
   */
  private static WebResourceRequest request(String url, boolean mainFrame) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return mainFrame; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  /**
   * Only the code varies; the empty description keeps mapping driven by the code.
   */
  private static WebResourceError error(int code) {
    return new WebResourceError() {
      @Override public int getErrorCode() { return code; }
      @Override public CharSequence getDescription() { return ""; }
    };
  }

  /**
   * Runs queued main-thread work first, so a dialog shown from a posted task already exists when
   * it is fetched.
   */
  private static AlertDialog latestDialog() {
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * Idles after the click so effects of the button's handler, such as finish or a clipboard write,
   * are visible to the assertions.
   */
  private static void click(int button) {
    latestDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A start URL of one space counts as blank and falls back to the code's default page. No other
   * keys are set, so each setting checked below shows its default: toolbar hidden, no fullscreen
   * flag, wide viewport, overview mode and long click on, zoom off, default cache mode.
   */
  @Test public void missingSettingsAndBlankStartUrlKeepTheCodeDefaults() throws Exception {
    start("{startUrl:' '}");
    WebSettings s = webView.getSettings();
    assertEquals("https://example.com/", lastUrl());
    assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    assertTrue(s.getUseWideViewPort() && s.getLoadWithOverviewMode() && webView.isLongClickable());
    assertFalse(s.supportZoom());
    assertEquals(WebSettings.LOAD_DEFAULT, s.getCacheMode());
  }

  /**
   * Each setting is flipped from its default, and cacheMode 'none' maps to LOAD_NO_CACHE.
   */
  @Test public void startPageLoadsWithTheConfiguredSettings() throws Exception {
    start("{startUrl:'" + SITE + "', wideView:false, overviewMode:false, supportZoom:true, zoomButtons:true,"
        + " scrollBars:false, longClickable:false, cacheMode:'none'}");
    WebSettings s = webView.getSettings();
    assertEquals(SITE, lastUrl());
    assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled());
    assertFalse(s.getUseWideViewPort() || s.getLoadWithOverviewMode());
    assertTrue(s.supportZoom() && s.getBuiltInZoomControls() && s.getDisplayZoomControls());
    assertFalse(webView.isVerticalScrollBarEnabled() || webView.isLongClickable());
    assertEquals(WebSettings.LOAD_NO_CACHE, s.getCacheMode());
    // With textSelection off, the installed long-click listener returns true and consumes the
    // press.
    start("{textSelection:false}");
    assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
  }

  /**
   * When offline, cacheMode 'high' and an absent cacheMode both give LOAD_CACHE_ELSE_NETWORK, and
   * the start page is still requested. With 'none' there is no cache to fall back on, so the error
   * asset loads with reason offline and code 0.
   */
  @Test public void offlineFallsBackToTheCacheUnlessCacheModeIsNone() throws Exception {
    goOffline();
    start("{cacheMode:'high'}");
    assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
    start("{}");
    assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
    assertEquals("https://example.com/", lastUrl());
    start("{cacheMode:'none'}");
    assertTrue(lastUrl().startsWith(ERROR_PAGE + "offline&code=0&url="));
  }

  @Test public void fullScreenHidesTheSystemBars() throws Exception {
    start("{fullScreen:true}");
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
  }

  /**
   * With titleBar on, the toolbar first shows the app's label and three menu items. Refresh
   * reloads once, Share starts a chooser that wraps a send intent carrying shareText, and the
   * About dialog's neutral button copies the start URL to the clipboard.
   */
  @Test public void titleBarMenuRefreshesSharesAndShowsAbout() throws Exception {
    start("{titleBar:true, startUrl:'" + SITE + "', shareText:'Ayo mampir'}");
    MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
    Menu menu = toolbar.getMenu();
    assertEquals("ElraTia", toolbar.getTitle().toString());
    assertEquals(3, menu.size());

    menu.performIdentifierAction(R.id.action_refresh, 0);
    assertEquals(1, shadowOf(webView).getReloadInvocations());

    menu.performIdentifierAction(R.id.action_share, 0);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Ayo mampir", share.getStringExtra(Intent.EXTRA_TEXT));

    menu.performIdentifierAction(R.id.action_about, 0);
    click(DialogInterface.BUTTON_NEUTRAL);
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    assertEquals(SITE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // Makes the shadow fire the client's page callbacks on each load, so after loadUrl the toolbar
    // title follows the WebView's title.
    shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
    webView.loadUrl(SITE + "berita");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(webView.getTitle(), toolbar.getTitle().toString());

    // On the error page, refresh loads SITE (both the start and the failed URL here) instead of
    // reloading the error asset.
    activity.showErrorPage("host", 0, SITE);
    menu.performIdentifierAction(R.id.action_refresh, 0);
    assertEquals(SITE, lastUrl());
  }

  /**
   * Reads the gravity of both indicators from their FrameLayout params, then reports one progress
   * value and checks which indicator is visible. The bar's value is compared only when the bar is
   * expected to show.
   */
  private void assertProgress(String json, int lineGravity, int circleGravity, int percent, boolean bar, boolean circle)
      throws Exception {
    start(json);
    ProgressBar line = activity.findViewById(R.id.progressBar);
    ProgressBar round = activity.findViewById(R.id.progressCircle);
    assertEquals(lineGravity, ((FrameLayout.LayoutParams) line.getLayoutParams()).gravity);
    assertEquals(circleGravity, ((FrameLayout.LayoutParams) round.getLayoutParams()).gravity);
    chrome().onProgressChanged(webView, percent);
    assertEquals(bar, line.getVisibility() == View.VISIBLE);
    assertEquals(circle, round.getVisibility() == View.VISIBLE);
    if (bar) assertEquals(percent, line.getProgress());
  }

  /**
   * By default the bar sits at the top and the circle at the top centre, and 40% shows only the
   * bar, which 100% hides again. With circle and center, only the circle moves to the centre. With
   * none and bottom, both move to the bottom and neither shows.
   */
  @Test public void progressFollowsItsStyleAndLocation() throws Exception {
    assertProgress("{}", Gravity.TOP, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 40, true, false);
    chrome().onProgressChanged(webView, 100);
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    assertProgress("{progressStyle:'circle', progressLocation:'center'}", Gravity.TOP, Gravity.CENTER, 40, false, true);
    assertProgress("{progressStyle:'none', progressLocation:'bottom'}", Gravity.BOTTOM,
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 40, false, false);
  }

  /**
   * With allowExternalUrls false, a mailto link is handed to another app with its URI as data, a
   * same-host page stays in the WebView, and another host is opened with ACTION_VIEW. Without the
   * key, the other host stays inside.
   */
  @Test public void linksToOtherSchemesAndHostsOpenOutside() throws Exception {
    start("{startUrl:'" + SITE + "', allowExternalUrls:false}");
    assertTrue(client().shouldOverrideUrlLoading(webView, request("mailto:info@site.test", true)));
    assertEquals(Uri.parse("mailto:info@site.test"), shadowOf(activity).getNextStartedActivity().getData());
    assertFalse(client().shouldOverrideUrlLoading(webView, request(SITE + "berita", true)));
    assertTrue(client().shouldOverrideUrlLoading(webView, request("https://lain.test/", true)));
    assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    start("{startUrl:'" + SITE + "'}");
    assertFalse(client().shouldOverrideUrlLoading(webView, request("https://lain.test/", true)));
  }

  /**
   * Hosts match case-insensitively while path and query are ignored. A mailto URI has no host and
   * a URL containing a space is not parsed as a match, so both return false.
   */
  @Test public void sameHostComparesHostsOnly() throws Exception {
    start("{}");
    assertTrue(activity.sameHost("https://SITE.test/a?b=1", SITE));
    assertFalse(activity.sameHost("https://lain.test/", SITE));
    assertFalse(activity.sameHost("mailto:info@site.test", SITE));
    assertFalse(activity.sameHost("https://site.test/a b", SITE));
  }

  /**
   * A failed image request (not the main frame) leaves the page alone. A main-frame host lookup
   * failure gives reason host with code -2, and an HTTP 404 gives reason http with code 404, each
   * with the failing URL encoded.
   */
  @Test public void mainFrameFailuresShowTheErrorPageAndRetryLoadsTheStart() throws Exception {
    start("{startUrl:'" + SITE + "'}");
    client().onReceivedError(webView, request(SITE + "x.png", false), error(WebViewClient.ERROR_HOST_LOOKUP));
    assertEquals(SITE, lastUrl());
    client().onReceivedError(webView, request(SITE + "a", true), error(WebViewClient.ERROR_HOST_LOOKUP));
    assertEquals(ERROR_PAGE + "host&code=-2&url=https%3A%2F%2Fsite.test%2Fa", lastUrl());
    client().onReceivedHttpError(webView, request(SITE + "b", true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
    assertEquals(ERROR_PAGE + "http&code=404&url=https%3A%2F%2Fsite.test%2Fb", lastUrl());
    // Ties the asset to the bridge: the error page's retry control calls KtBridge.retry().
    assertTrue(new String(activity.getAssets().open("error.html").readAllBytes()).contains("KtBridge.retry()"));

    // The bridge is reached by reflection because its type is never referenced here. retry's work
    // lands on the main looper, hence the idle before checking that the start URL loaded.
    Object bridge = shadowOf(webView).getJavascriptInterface("KtBridge");
    bridge.getClass().getMethod("retry").invoke(bridge);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(SITE, lastUrl());
  }

  /**
   * With errorPage 'none', a main-frame HTTP 500 shows a toast and loads nothing, so the last URL
   * is still the default start page.
   */
  @Test public void errorPageNoneShowsAToastInstead() throws Exception {
    start("{errorPage:'none'}");
    client().onReceivedHttpError(webView, request(SITE, true), new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
    assertEquals("Gagal memuat halaman", ShadowToast.getTextOfLatestToast());
    assertEquals("https://example.com/", lastUrl());
  }

  /**
   * A description containing host in any letter case gives host even with code 0. Timeout, SSL
   * handshake and connect codes give timeout, ssl and offline. An unknown code gives unknown while
   * online but offline once the network has no capabilities.
   */
  @Test public void mapErrorReasonSortsFailures() throws Exception {
    start("{}");
    assertEquals("host", activity.mapErrorReason(0, "Unknown HOST"));
    assertEquals("timeout", activity.mapErrorReason(WebViewClient.ERROR_TIMEOUT, null));
    assertEquals("ssl", activity.mapErrorReason(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, ""));
    assertEquals("offline", activity.mapErrorReason(WebViewClient.ERROR_CONNECT, ""));
    assertEquals("unknown", activity.mapErrorReason(WebViewClient.ERROR_UNKNOWN, ""));
    goOffline();
    assertEquals("offline", activity.mapErrorReason(WebViewClient.ERROR_UNKNOWN, ""));
  }

  @Test public void locationIsRefusedAllowedOrAskedFor() throws Exception {
    // An array so the lambdas can write the callback's allow value.
    Boolean[] answer = new Boolean[1];
    start("{}");
    chrome().onGeolocationPermissionsShowPrompt(SITE, (origin, allow, retain) -> answer[0] = allow);
    // Without enableGps, the prompt is refused at once.
    assertFalse(answer[0]);

    start("{enableGps:true}");
    chrome().onGeolocationPermissionsShowPrompt(SITE, (origin, allow, retain) -> answer[0] = allow);
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    // Request code 1001 with an empty permission array: a grant in the second slot still allows,
    // so the result is read from grantResults and a single grant is enough.
    activity.onRequestPermissionsResult(1001, new String[0],
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
    assertTrue(answer[0]);

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Reset to null so a stale true from the previous step cannot satisfy the check. An
    // already-granted permission is answered without asking.
    answer[0] = null;
    chrome().onGeolocationPermissionsShowPrompt(SITE, (origin, allow, retain) -> answer[0] = allow);
    assertTrue(answer[0]);
  }

  /**
   * With two history entries, the first back press calls goBack. The next press only shows a
   * toast. A third press, with no clock advance in between, finishes the activity without showing
   * a dialog.
   */
  @Test public void backGoesBackThenDoubleBackExitsWithoutAsking() throws Exception {
    start("{}");
    shadowOf(webView).pushEntryToHistory(SITE);
    shadowOf(webView).pushEntryToHistory(SITE + "berita");
    activity.onBackPressed();
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    activity.onBackPressed();
    assertEquals("Tekan lagi untuk keluar", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    assertNull(ShadowDialog.getLatestDialog());
  }

  /**
   * In last_page mode, back at the start page asks for confirmation and the positive button
   * finishes. With confirmExit false it finishes at once.
   */
  @Test public void lastPageExitsAfterConfirmOrAtOnce() throws Exception {
    start("{exitMode:'last_page'}");
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());

    start("{exitMode:'last_page', confirmExit:false}");
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  /**
   * On the error page, back opens the exit dialog instead of going back to the earlier page.
   */
  @Test public void backOnTheErrorPageAsksToExit() throws Exception {
    start("{}");
    webView.loadUrl(SITE);
    activity.showErrorPage("host", 0, SITE);
    activity.onBackPressed();
    assertTrue(latestDialog().isShowing());
    assertEquals(0, shadowOf(webView).getGoBackInvocations());
  }

  /**
   * recreate passes saved state, so the new WebView loads the last history entry rather than the
   * start URL.
   */
  @Test public void recreationRestoresThePageInsteadOfTheStart() throws Exception {
    start("{startUrl:'" + SITE + "'}");
    shadowOf(webView).pushEntryToHistory(SITE + "berita");
    controller.recreate();
    WebView restored = controller.get().findViewById(R.id.webview);
    assertEquals(SITE + "berita", shadowOf(restored).getLastLoadedUrl());
  }
}
