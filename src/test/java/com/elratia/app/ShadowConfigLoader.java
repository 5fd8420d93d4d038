package com.elratia.app;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Hands the activities the config that a test sets, in place of the shipped assets/config.json. */
@Implements(ConfigLoader.class)
public class ShadowConfigLoader {
  /**
   * Static and returned as is, so each test sets it before building an activity.
   */
  static JSONObject config = new JSONObject();

  @Implementation protected static JSONObject load(Context context) {
    return config;
  }
}
