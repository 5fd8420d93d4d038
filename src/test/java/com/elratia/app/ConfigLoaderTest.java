/*
 * Checks the real ConfigLoader against the config file the app ships, with no shadow installed, so
 * every value comes from src/main/assets/config.json. One test follows the launcher from the
 * splash screen to the web page, one compares load's result with the file, and one shows that a
 * context without the file yields an empty object.
 */
package com.elratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
  private static JSONObject shipped() throws Exception {
    // The path is relative to the working directory, so these tests find the file only when run
    // from the module root. The file is read again on each call.
    return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/config.json"))));
  }

  @Test public void launcherOpensSplashThenMainWithShippedStartUrl() throws Exception {
    Activity splash = LaunchApp.launch(RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.elratia.app"));
    assertTrue(splash instanceof SplashActivity);
    // Idles for exactly the shipped splashMs, so the splash must have finished by then for the
    // next assertion to pass.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shipped().getInt("splashMs")));
    assertTrue(splash.isFinishing());
    Activity main = LaunchApp.launch(shadowOf(splash).getNextStartedActivity());
    WebView webView = main.findViewById(R.id.webview);
    assertEquals(shipped().getString("startUrl"), shadowOf(webView).getLastLoadedUrl());
  }

  @Test public void loadReturnsTheShippedConfig() throws Exception {
    // Comparing the two strings passes only if load added nothing, so the shipped file must itself
    // hold startUrl.
    assertEquals(shipped().toString(), ConfigLoader.load(RuntimeEnvironment.getApplication()).toString());
  }

  @Test public void missingConfigGivesAnEmptyObject() {
    // The system AssetManager has no config.json, so open throws and load's catch returns a new
    // empty object without adding startUrl.
    ContextWrapper noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
      @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
    };
    assertEquals(0, ConfigLoader.load(noAssets).length());
  }
}
