/*
 * Acts as the launcher under Robolectric: it opens the launch intent, lets the splash delay pass,
 * opens whatever activity the splash started and prints that activity's name, its loaded URL and,
 * if shown, the title bar and its menu. ConfigLoaderTest reuses the launch helper.
 */
package com.elratia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.appbar.MaterialToolbar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: plays the launcher's part and prints what the screen then shows. Run by the README's run command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
  @Test public void start() throws Exception {
    Activity splash = launch(RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.elratia.app"));
    // Eight seconds covers the longest splash time, since SplashActivityTest shows that splashMs
    // is clamped so the splash has finished by 8000 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    Activity main = launch(shadowOf(splash).getNextStartedActivity());
    System.out.println("Activity: " + main.getClass().getSimpleName());
    System.out.println("URL: " + shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    MaterialToolbar toolbar = main.findViewById(R.id.toolbar);
    // A hidden title bar ends the output here, so title and menu lines appear only when titleBar
    // is on.
    if (toolbar.getVisibility() != View.VISIBLE) return;
    System.out.println("Title bar: " + toolbar.getTitle());
    Menu menu = toolbar.getMenu();
    for (int i = 0; i < menu.size(); i++) System.out.println("Menu: " + menu.getItem(i).getTitle());
  }

  /**
   * Needs an explicit intent, because a null component throws here. Class.forName fails for a
   * class that is not present, and asSubclass fails for one that is not an Activity.
   */
  static Activity launch(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() drives the activity through create, start and resume to visible, so its views and
    // WebView loads are in place on return.
    return Robolectric.buildActivity(type, intent).setup().get();
  }
}
