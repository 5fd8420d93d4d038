package com.elratia.app;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Reads the app's settings from assets/config.json; a missing or broken file gives an empty object. */
public final class ConfigLoader {
  private ConfigLoader() {}

  public static JSONObject load(Context context) {
    try (InputStream in = context.getAssets().open("config.json")) {
      JSONObject cfg = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      // A startUrl key that is present is kept as is, even when blank; only an absent key takes
      // the string resource.
      if (!cfg.has("startUrl")) cfg.put("startUrl", context.getString(R.string.start_url));
      return cfg;
    } catch (Exception e) {
      return new JSONObject();
    }
  }
}
