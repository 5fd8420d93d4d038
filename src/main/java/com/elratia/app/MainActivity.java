/*
 * Hosts one WebView that loads a configured start URL and adapts its behaviour from a JSON config.
 * onCreate reads the config into fields, then sets up the toolbar, the progress indicator
 * placement and the WebView, in that order, and then either restores saved WebView state or loads
 * the start page. Main-frame failures load a bundled error page, whose retry calls back into
 * loadStart through a JavaScript bridge. The showingError flag steers refresh and back handling. A
 * geolocation prompt that needs a runtime permission is parked in two fields until
 * onRequestPermissionsResult answers it.
 */
package com.elratia.app;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.MaterialToolbar;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
  /**
   * Request code that ties the permission request in onGeolocationPermissionsShowPrompt to its
   * answer in onRequestPermissionsResult.
   */
  private static final int REQ_LOCATION = 1001;

  private WebView webView;
  private ProgressBar progressBar;
  private ProgressBar progressCircle;
  private MaterialToolbar toolbar;

  /**
   * Assigned in onCreate; the setup methods read more keys from it directly, so it must be set
   * before any of them runs.
   */
  private JSONObject cfg;
  /**
   * These initial values only act as fallbacks; onCreate overwrites them from the config.
   */
  private String startUrl = "https://example.com/";
  private String progressStyle = "bar";    // bar | circle | none
  private String cacheMode = "default";    // high | default | none
  private String exitMode = "double_back"; // double_back | last_page
  private String errorPageMode = "default";
  private boolean confirmExit = true;
  private boolean allowExternalUrls = true;
  private boolean enableGps = false;

  /**
   * True while the bundled error page is on screen. It makes refresh load the start URL instead of
   * reloading the error page, and makes back go straight to exit.
   */
  private boolean showingError = false;
  /**
   * Time of the last back press that showed the exit hint, used for the 2000 ms double-back
   * window.
   */
  private long lastBackMs = 0L;

  /**
   * Origin and callback of a geolocation prompt that is waiting on the runtime permission dialog;
   * both are cleared once it is answered.
   */
  private String pendingGeoOrigin = null;
  private GeolocationPermissions.Callback pendingGeoCallback = null;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The config must be loaded before applyFullScreenFlag and the setup calls, because they all
    // read cfg.
    cfg = ConfigLoader.load(this);
    // Window flags are applied before setContentView.
    applyFullScreenFlag();
    setContentView(R.layout.activity_main);

    webView = findViewById(R.id.webview);
    progressBar = findViewById(R.id.progressBar);
    progressCircle = findViewById(R.id.progressCircle);
    toolbar = findViewById(R.id.toolbar);

    // Load config values
    startUrl = cfg.optString("startUrl", startUrl).trim();
    // A blank startUrl in the config falls back to the default here; for example "  " trims to ""
    // and is replaced.
    if (startUrl.isEmpty()) startUrl = "https://example.com/";
    // Modes are lowercased so the comparisons below ignore case; for example "HIGH" matches
    // "high".
    cacheMode = cfg.optString("cacheMode", "default").toLowerCase();
    progressStyle = cfg.optString("progressStyle", "bar").toLowerCase();
    exitMode = cfg.optString("exitMode", "double_back").toLowerCase();
    errorPageMode = cfg.optString("errorPage", "default").toLowerCase();
    confirmExit = cfg.optBoolean("confirmExit", true);
    allowExternalUrls = cfg.optBoolean("allowExternalUrls", true);
    enableGps = cfg.optBoolean("enableGps", false);

    // setupWebView reads cacheMode, enableGps and allowExternalUrls, so the config fields above
    // must be filled first.
    setupToolbar();
    setupProgressLocation();
    setupWebView();

    // When the activity is recreated, the WebView history saved in onSaveInstanceState is restored
    // instead of loading the start page again.
    if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      loadStart();
    }
  }

  /**
   * With fullScreen true, content draws behind the system bars, both status and navigation bars
   * are hidden, and a swipe shows them temporarily; with false the window is left unchanged.
   */
  private void applyFullScreenFlag(){
    boolean full = cfg.optBoolean("fullScreen", false);
    if (full) {
      WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      WindowInsetsControllerCompat ctrl = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
      ctrl.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
      ctrl.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
  }

  /**
   * The toolbar stays hidden unless titleBar is true. The menu is cleared before it is inflated,
   * so its items are not added twice.
   */
  private void setupToolbar(){
    boolean showTitle = cfg.optBoolean("titleBar", false);
    if (!showTitle) {
      toolbar.setVisibility(View.GONE);
      return;
    }
    toolbar.setVisibility(View.VISIBLE);
    toolbar.setTitle(getString(R.string.app_name));
    toolbar.setOnMenuItemClickListener(this::onToolbarMenu);
    toolbar.getMenu().clear();
    toolbar.inflateMenu(R.menu.main_menu);
  }

  public boolean onToolbarMenu(MenuItem item){
    int id = item.getItemId();
    if (id == R.id.action_refresh) {
      // On the error page, reload would only reload the asset page, so the start URL is loaded
      // instead.
      if (showingError) loadStart(); else webView.reload();
      return true;
    } else if (id == R.id.action_share) {
      shareApp();
      return true;
    } else if (id == R.id.action_about) {
      showAbout();
      return true;
    }
    // Returning false for unknown ids leaves the event unconsumed.
    return false;
  }

  /**
   * With "bottom", both indicators sit at the bottom and the circle is lifted 24dp. With "center",
   * the circle is centred and the line stays at the top. Any other value means top, with the
   * circle 24dp down. The margin on the unused side is zeroed.
   */
  private void setupProgressLocation() {
    String loc = cfg.optString("progressLocation", "top").toLowerCase();
    // Position the line and circle indicators based on config
    FrameLayout.LayoutParams lpLine = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
    FrameLayout.LayoutParams lpCircle = (FrameLayout.LayoutParams) progressCircle.getLayoutParams();

    int marginPx = dp(24);

    if ("bottom".equals(loc)) {
      lpLine.gravity = Gravity.BOTTOM;
      lpCircle.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      lpCircle.bottomMargin = marginPx;
      lpCircle.topMargin = 0;
    } else if ("center".equals(loc)) {
      lpLine.gravity = Gravity.TOP;
      lpCircle.gravity = Gravity.CENTER;
      lpCircle.bottomMargin = 0;
      lpCircle.topMargin = 0;
    } else { // top
      lpLine.gravity = Gravity.TOP;
      lpCircle.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      lpCircle.topMargin = marginPx;
      lpCircle.bottomMargin = 0;
    }

    progressBar.setLayoutParams(lpLine);
    progressCircle.setLayoutParams(lpCircle);

    // showProgress also hides both indicators for "none"; this hides them before the first page
    // event.
    if ("none".equals(progressStyle)) {
      progressBar.setVisibility(View.GONE);
      progressCircle.setVisibility(View.GONE);
    }
  }

  /**
   * Converts dp to pixels, rounded to the nearest; for example 24dp at density 2.75 gives 66px.
   */
  private int dp(int dp){
    float d = getResources().getDisplayMetrics().density;
    return Math.round(dp*d);
  }

  private void setupWebView(){
    WebSettings s = webView.getSettings();
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    s.setDatabaseEnabled(true);

    // viewport / wide view / overview
    boolean wide = cfg.optBoolean("wideView", true);
    boolean overview = cfg.optBoolean("overviewMode", true);
    s.setUseWideViewPort(wide);
    s.setLoadWithOverviewMode(overview);

    // zoom controls
    boolean supportZoom = cfg.optBoolean("supportZoom", false);
    boolean buttons = cfg.optBoolean("zoomButtons", false);
    s.setSupportZoom(supportZoom);
    // Built-in zoom follows supportZoom; zoomButtons only decides whether the on-screen buttons
    // are drawn.
    s.setBuiltInZoomControls(supportZoom);
    s.setDisplayZoomControls(buttons);

    // media & mixed content
    s.setMediaPlaybackRequiresUserGesture(false);
    s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    s.setAllowFileAccess(false);
    // Page geolocation is enabled only with enableGps; the chrome client also denies prompts when
    // it is false.
    s.setGeolocationEnabled(enableGps);

    // cache strategy
    applyCacheMode(s);

    // scrollbars
    boolean scrollBars = cfg.optBoolean("scrollBars", true);
    webView.setVerticalScrollBarEnabled(scrollBars);
    webView.setHorizontalScrollBarEnabled(scrollBars);

    // long click
    boolean longClick = cfg.optBoolean("longClickable", true);
    webView.setLongClickable(longClick);

    // text selection ON (default allow)
    boolean textSel = cfg.optBoolean("textSelection", true);
    // A listener that returns true consumes every long click, so the WebView's own long-press
    // handling, which starts text selection, never runs.
    if (!textSel) {
      webView.setOnLongClickListener(v -> true);
    }

    // JS bridge (for offline retry from assets/error.html)
    webView.addJavascriptInterface(new Object(){
      // Bridge methods are called off the UI thread, so retry posts loadStart to the UI thread,
      // where WebView calls must run. Pages reach it as KtBridge.
      @JavascriptInterface public void retry(){ runOnUiThread(MainActivity.this::loadStart); }
    }, "KtBridge");

    // Service Worker setup; failures are ignored.
    if ("high".equals(cacheMode) || "default".equals(cacheMode)) {
      // Runs only for the high and default cache modes. Any Throwable is swallowed, and the client
      // returns null so service worker requests load normally.
      try {
        ServiceWorkerController swc = ServiceWorkerController.getInstance();
        swc.getServiceWorkerWebSettings().setAllowContentAccess(true);
        swc.setServiceWorkerClient(new ServiceWorkerClient(){
          @Override public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
            return null; // let system handle
          }
        });
      } catch (Throwable ignore) { /* ServiceWorker not supported on this WebView */ }
    }

    // WebViewClient
    webView.setWebViewClient(new WebViewClient(){
      @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // A missing scheme becomes "" and so takes the system-handler branch below.
        String scheme = url.getScheme()==null? "" : url.getScheme().toLowerCase();
        // Non-web links such as mailto or tel go to another app. If no app can take them, the
        // exception is swallowed, and the link is still not loaded here.
        if (!("http".equals(scheme) || "https".equals(scheme))) {
          // Open non-http(s) via system (mailto, tel, intent, etc.)
          try { startActivity(new Intent(Intent.ACTION_VIEW, url)); } catch (Exception ignore) {}
          return true;
        }
        if (!allowExternalUrls && !sameHost(url.toString(), startUrl)) {
          // open external in browser
          try { startActivity(new Intent(Intent.ACTION_VIEW, url)); } catch (Exception ignore) {}
          return true;
        }
        return false; // load inside this WebView
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Loading the error page must not clear the flag, or back and refresh would treat it as a
        // normal page.
        if (!isErrorUrl(url)) showingError = false;
        // Starts the bar at 5% so it is visible before the first onProgressChanged.
        showProgress(true, 5);
      }

      @Override public void onPageFinished(WebView view, String url) {
        showProgress(false, 100);
        // Set WebView title to toolbar when available (optional)
        if (toolbar.getVisibility() == View.VISIBLE && !isErrorUrl(url)) {
          String t = view.getTitle();
          if (t != null && !t.isEmpty()) toolbar.setTitle(t);
        }
      }

      @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored; only main-frame failures replace the page. A null error
        // gives code 0 and an empty description, which mapErrorReason turns into offline or
        // unknown.
        if (request != null && request.isForMainFrame()) {
          // Categorize network errors best-effort
          int code = error != null ? error.getErrorCode() : 0;
          String desc = error != null && error.getDescription()!=null ? error.getDescription().toString() : "";
          String reason = mapErrorReason(code, desc);
          showErrorPage(reason, code, request.getUrl()!=null? request.getUrl().toString() : startUrl);
        }
      }

      @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request != null && request.isForMainFrame() && errorResponse!=null) {
          int status = errorResponse.getStatusCode();
          // Only main-frame statuses of 400 and above show the error page; for example a 404 shows
          // reason "http" with code 404.
          if (status >= 400) {
            showErrorPage("http", status, request.getUrl()!=null? request.getUrl().toString() : startUrl);
          }
        }
      }
    });

    // Chrome client (progress, geolocation)
    webView.setWebChromeClient(new WebChromeClient(){
      @Override public void onProgressChanged(WebView view, int newProgress) {
        // The indicator hides once progress reaches 100.
        showProgress(newProgress < 100, newProgress);
      }
      @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // With GPS disabled, the prompt is denied and the answer is not retained.
        if (!enableGps) { callback.invoke(origin, false, false); return; }
        // If fine location is already granted, the origin is allowed at once. Otherwise the
        // callback is stored and both fine and coarse location are requested. A second prompt
        // before the answer arrives overwrites the stored one.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
          callback.invoke(origin, true, false);
        } else {
          pendingGeoOrigin = origin;
          pendingGeoCallback = callback;
          ActivityCompat.requestPermissions(MainActivity.this,
              new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQ_LOCATION);
        }
      }
    });
  }

  /**
   * "high" and every other non-"none" value end up the same here: LOAD_DEFAULT when online, cache
   * first when offline. Connectivity is sampled when setupWebView calls this; loadStart later
   * adjusts only the high case.
   */
  private void applyCacheMode(WebSettings s){
    if ("none".equals(cacheMode)) {
      s.setCacheMode(WebSettings.LOAD_NO_CACHE);
    } else if ("high".equals(cacheMode)) {
      // Normal loading when online; prefer cache when offline
      s.setCacheMode(isOnline() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    } else { // default
      if (!isOnline()) s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      else s.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
  }

  // -------- progress ----------
  public void showProgress(boolean show, int percent){
    // With "none", both indicators stay hidden whatever show says.
    if ("none".equals(progressStyle)) {
      progressBar.setVisibility(View.GONE);
      progressCircle.setVisibility(View.GONE);
      return;
    }
    if ("circle".equals(progressStyle)) {
      progressBar.setVisibility(View.GONE);
      progressCircle.setVisibility(show? View.VISIBLE : View.GONE);
    } else { // bar
      progressCircle.setVisibility(View.GONE);
      // Percent is clamped to 0..100; for example 120 becomes 100 and -3 becomes 0.
      progressBar.setProgress(Math.max(0, Math.min(100, percent)));
      progressBar.setVisibility(show? View.VISIBLE : View.GONE);
    }
  }

  // -------- loading & errors ----------
  public void loadStart(){
    // Clears the error flag before loading. Offline with cache "none" goes straight to the error
    // page. Offline with "high" switches to cache first before loading; the default mode is left
    // as set.
    showingError = false;

    boolean reallyOffline = !isOnline();

    if (reallyOffline && "none".equals(cacheMode)) {
      showErrorPage("offline", 0, startUrl);
      return;
    }

    if (reallyOffline && "high".equals(cacheMode)) {
      webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    webView.loadUrl(startUrl);
  }

  public void showErrorPage(String reason, int code, String failedUrl){
    // With errorPage "none", only a toast is shown, the failed page stays, and showingError is not
    // set.
    if ("none".equals(errorPageMode)) {
      Toast.makeText(this, "Gagal memuat halaman", Toast.LENGTH_SHORT).show();
      return;
    }
    // Being offline overrides the given reason, so any failure while offline is reported as
    // "offline".
    reason = isOnline()? reason : "offline";
    showingError = true;
    try {
      // Values are URL-encoded so a failed URL containing & or ? keeps the query intact, for
      // example reason=http&code=404&url=https%3A%2F%2Fexample.com%2F. If encoding throws, the
      // page loads without parameters.
      String encReason = URLEncoder.encode(reason, StandardCharsets.UTF_8.name());
      String encUrl = URLEncoder.encode(failedUrl==null? "" : failedUrl, StandardCharsets.UTF_8.name());
      webView.loadUrl("file:///android_asset/error.html?reason=" + encReason + "&code=" + code + "&url=" + encUrl);
    } catch (Exception e) {
      webView.loadUrl("file:///android_asset/error.html");
    }
  }

  /**
   * Checks run in order and the first match wins: host, timeout, ssl, then offline. Description
   * tests are substring matches on the lowercased text, so any description containing "host" maps
   * to "host" whatever the code.
   */
  public String mapErrorReason(int code, String desc){
    String d = desc==null? "" : desc.toLowerCase();
    if (code==WebViewClient.ERROR_HOST_LOOKUP || d.contains("host")) return "host";
    if (code==WebViewClient.ERROR_TIMEOUT || d.contains("timeout")) return "timeout";
    if (code==WebViewClient.ERROR_FAILED_SSL_HANDSHAKE || code==WebViewClient.ERROR_UNSUPPORTED_SCHEME || d.contains("ssl")) return "ssl";
    if (code==WebViewClient.ERROR_CONNECT || code==WebViewClient.ERROR_IO || !isOnline()) return "offline";
    return "unknown";
  }

  public boolean isErrorUrl(String url){
    // Matches by substring, so query parameters on the error page still count.
    return url != null && url.contains("android_asset/error.html");
  }

  public boolean sameHost(String a, String b){
    try {
      java.net.URI ua = java.net.URI.create(a);
      java.net.URI ub = java.net.URI.create(b);
      return ua.getHost() != null && ua.getHost().equalsIgnoreCase(ub.getHost());
    } catch (Exception e) { return false; }
  }

  /**
   * Online only if the active network has a Wi-Fi, cellular or Ethernet transport; one with none
   * of these counts as offline. A null ConnectivityManager or any exception counts as online.
   */
  private boolean isOnline(){
    try {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm == null) return true;
      Network active = cm.getActiveNetwork();
      NetworkCapabilities caps = active == null ? null : cm.getNetworkCapabilities(active);
      if (caps != null) {
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true;
      }
      return false;
    } catch (Exception e){
      return true;
    }
  }

  // -------- actions ----------
  private void shareApp(){
    String shareText = cfg.optString("shareText", "").trim();
    // An empty shareText falls back to the app name, a dash and the start URL.
    if (shareText.isEmpty()) shareText = getString(R.string.app_name) + " \u2014 " + startUrl;
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");
    i.putExtra(Intent.EXTRA_TEXT, shareText);
    startActivity(Intent.createChooser(i, "Bagikan"));
  }

  private void showAbout(){
    String about = cfg.optString("aboutText", "").trim();
    // An empty aboutText falls back to the app name and start URL. The neutral button copies the
    // start URL, not the current page's URL.
    if (about.isEmpty()) about = getString(R.string.app_name) + "\n" + startUrl;
    new AlertDialog.Builder(this)
      .setTitle("Tentang")
      .setMessage(about)
      .setPositiveButton("OK", null)
      .setNeutralButton("Salin URL", (d,w)->{
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("url", startUrl));
      })
      .show();
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Ignored unless a geolocation prompt is pending. Location is allowed if any requested
    // permission was granted; an empty result array counts as denied.
    if (requestCode == REQ_LOCATION && pendingGeoCallback != null) {
      boolean granted = false;
      for (int r : grantResults) granted |= r == PackageManager.PERMISSION_GRANTED;
      pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
      // Clearing the pending prompt keeps a later result from invoking the same callback again.
      pendingGeoCallback = null; pendingGeoOrigin = null;
    }
  }

  // -------- back handling ----------
  @Override public void onBackPressed() {
    // From the error page, back goes to the exit path instead of back through history.
    if (showingError) { finishWithConfirm(); return; }
    if (webView != null && webView.canGoBack()) { webView.goBack(); return; }

    // In last_page mode, back exits once history runs out. Otherwise two presses within 2000 ms
    // exit: presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms just show the hint
    // again. That second press forces exit without the dialog.
    if ("last_page".equals(exitMode)) {
      finishWithConfirm();
    } else {
      long now = System.currentTimeMillis();
      if (now - lastBackMs < 2000) finishWithConfirm(true);
      else {
        lastBackMs = now;
        Toast.makeText(this, "Tekan lagi untuk keluar", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void finishWithConfirm(){ finishWithConfirm(false); }
  /**
   * force skips the confirmation dialog; finishAffinity closes this activity and any below it in
   * the task.
   */
  private void finishWithConfirm(boolean force){
    if (confirmExit && !force) {
      new AlertDialog.Builder(this)
        .setTitle("Keluar?")
        .setMessage("Tutup aplikasi sekarang?")
        .setPositiveButton("Keluar", (d,w)-> finishAffinity())
        .setNegativeButton("Batal", null)
        .show();
    } else {
      finishAffinity();
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    // Saves WebView history so onCreate can restore it on recreation.
    if (webView != null) webView.saveState(outState);
  }
}
