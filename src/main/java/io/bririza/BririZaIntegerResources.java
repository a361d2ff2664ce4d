package io.bririza;

/**
 * Integer resource ids available on the library.
 */
public final class BririZaIntegerResources {

  /**
   * Set in the static block, so callers read it at run time rather than inlining it.
   */
  public static final int bririza_port;
  public static final int google_play_services_version = 2131558412;

  static {
    bririza_port = 2131558411;
  }
}
