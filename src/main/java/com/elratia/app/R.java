package com.elratia.app;

public final class R {
  private R() {}

  public static final class layout {
    public static int activity_main = 2131427356;
    public static int activity_splash = 2131427357;
    private layout() {}
  }

  public static final class id {
    public static int root = 2131231052;
    public static int webview = 2131231173;
    public static int progressBar = 2131231039;
    public static int progressCircle = 2131231040;
    public static int toolbar = 2131231149;
    public static int action_refresh = 2131230785;
    public static int action_share = 2131230786;
    public static int action_about = 2131230768;
    public static int splash_root = 2131231093;
    public static int splash_image = 2131231092;
    public static int splash_fallback = 2131231091;
    public static int splash_title = 2131231094;
    private id() {}
  }

  public static final class string {
    public static int app_name = 2131755036;
    public static int start_url = 2131755167;
    private string() {}
  }

  public static final class color {
    public static int splash_bg = 2131034872;
    public static int splash_fg = 2131034873;
    private color() {}
  }

  public static final class style {
    public static int Theme_ElraTia = 2131821095;
    public static int Theme_ElraTia_Splash = 2131821096;
    private style() {}
  }

  public static final class drawable {
    public static int splash_image = 2131165401;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    private mipmap() {}
  }

  public static final class xml {
    public static int network_security_config = 2131951616;
    private xml() {}
  }

  public static final class menu {
    public static int main_menu = 2131558400;
    private menu() {}
  }
}
