/*
 * Holds int ids for string resources as public static final fields, most given inline and two
 * assigned in the static block below.
 */
package io.bririza;

/**
 * String resource ids available on the library.
 */
public final class BririZaStringResources {

  /**
   * This is a blank final set only in the static block, so it is not a compile-time constant and
   * cannot be used as a switch case label.
   */
  public static final int bririza_host;
  public static final int bririza_scheme;

  /**
   * Inline values like these are compile-time constants, which the compiler copies into any class
   * that reads them.
   */
  public static final int app_name = 2131296329;
  public static final int common_google_play_services_enable_button = 2131296296;
  public static final int common_google_play_services_enable_text = 2131296297;
  public static final int common_google_play_services_enable_title = 2131296298;
  public static final int common_google_play_services_install_button = 2131296300;
  public static final int common_google_play_services_install_title = 2131296303;
  public static final int common_google_play_services_notification_ticker = 2131296310;
  public static final int common_google_play_services_unknown_issue = 2131296313;
  public static final int common_google_play_services_unsupported_text = 2131296314;
  public static final int common_google_play_services_update_button = 2131296316;
  public static final int common_google_play_services_update_text = 2131296317;
  public static final int common_google_play_services_update_title = 2131296318;
  public static final int common_google_play_services_updating_text = 2131296319;
  public static final int common_open_on_phone = 2131296321;
  public static final int common_signin_button_text = 2131296322;
  public static final int common_signin_button_text_long = 2131296323;

  static {
    // This block runs once, at class initialization, and must assign each blank final exactly once
    // or the class will not compile.
    bririza_host = 2131296903;
    bririza_scheme = 2131296904;
  }
}
