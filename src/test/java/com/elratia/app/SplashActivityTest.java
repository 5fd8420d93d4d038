/*
 * Builds SplashActivity with config injected through ShadowConfigLoader and checks which view each
 * splashMode shows, the immediate hand-off with a fade when the mode is none, and the clamped
 * timer that opens MainActivity once.
 */
package com.elratia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfigLoader.class)
public class SplashActivityTest {
  private SplashActivity start(String json) throws Exception {
    ShadowConfigLoader.config = new JSONObject(json);
    return Robolectric.buildActivity(SplashActivity.class).setup().get();
  }

  /**
   * Each mode that keeps the splash up must leave it unfinished straight after setup.
   */
  private void assertShown(String json, boolean image, boolean fallback) throws Exception {
    SplashActivity splash = start(json);
    assertEquals(image, splash.findViewById(R.id.splash_image).getVisibility() == View.VISIBLE);
    assertEquals(fallback, splash.findViewById(R.id.splash_fallback).getVisibility() == View.VISIBLE);
    assertFalse(splash.isFinishing());
  }

  @Test public void splashModesChooseWhatIsShown() throws Exception {
    // Blank shows nothing even with an image present. Default shows the image when hasSplashImage
    // is set. Custom without an image shows the fallback view.
    assertShown("{splashMode:'blank', hasSplashImage:true}", false, false);
    assertShown("{splashMode:'default', hasSplashImage:true}", true, false);
    assertShown("{splashMode:'custom'}", false, true);
  }

  @Test public void modeNoneGoesStraightOnWithAFade() throws Exception {
    SplashActivity splash = start("{splashMode:'none'}");
    assertTrue(splash.isFinishing());
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    // The hand-off uses the platform fade-in as its enter animation.
    assertEquals(android.R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
  }

  /**
   * A 60000 ms request is still open at 7000 ms but finished by 8000 ms, so the clamp's upper
   * bound lies in that range.
   */
  @Test public void splashTimeIsClampedAndMainOpensOnce() throws Exception {
    SplashActivity splash = start("{splashMs:60000}");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
    assertFalse(splash.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertTrue(splash.isFinishing());
    // Calling goNext after the timer has fired starts nothing new: one MainActivity intent is
    // queued, then the queue is empty.
    splash.goNext();
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }
}
