/*
 * Shows a splash screen for a configured time and then opens MainActivity, or opens it at once
 * when splashMode is "none" or the time is zero. The config also picks the layout variant, and a
 * main-thread handler fires the single transition.
 */
package com.elratia.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean launched = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JSONObject cfg = ConfigLoader.load(this);

    String mode = cfg.optString("splashMode", "default").toLowerCase();
    // splashMs is clamped to 0..8000; for example 10000 becomes 8000 and -5 becomes 0, which skips
    // the splash.
    int ms = Math.max(0, Math.min(8000, cfg.optInt("splashMs", 1400)));
    boolean hasImage = cfg.optBoolean("hasSplashImage", false);

    if ("none".equals(mode) || ms <= 0) {
      goNext();
      return;
    }

    setContentView(R.layout.activity_splash);
    ImageView imageView = findViewById(R.id.splash_image);
    LinearLayout fallback = findViewById(R.id.splash_fallback);
    TextView title = findViewById(R.id.splash_title);

    // "blank" hides both views. The image shows only for "custom" or "default" with
    // hasSplashImage; any other case shows the fallback.
    if ("blank".equals(mode)) {
      imageView.setVisibility(View.GONE);
      fallback.setVisibility(View.GONE);
    } else if (("custom".equals(mode) || "default".equals(mode)) && hasImage) {
      // Show the splash image at startup.
      imageView.setVisibility(View.VISIBLE);
      fallback.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.GONE);
      fallback.setVisibility(View.VISIBLE);
      if (title != null) title.setVisibility(View.VISIBLE);
    }

    handler.postDelayed(new Runnable() {
      @Override public void run() { goNext(); }
    }, ms);
  }

  public void goNext() {
    // launched makes goNext start MainActivity at most once.
    if (launched) return;
    launched = true;
    startActivity(new Intent(this, MainActivity.class));
    finish();
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override protected void onDestroy() {
    // Drops the pending delayed goNext so it cannot run after the activity is destroyed.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
