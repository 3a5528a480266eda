/*
 * Gathers integer identifiers for raw resources as named constants, so callers refer to a resource
 * by field name instead of a literal number.
 */
package app.core;

/**
 * Raw resource identifiers.
 */
public final class ResourceIds {
  /**
   * These are static final int constants, so callers inline their values at compile time; changing
   * a value requires recompiling every class that uses it.
   */
  public static final int analytics_mappings = 0x7f120002;
  public static final int android_config = 0x7f120003;
  public static final int ayp_youtube_player = 0x7f120004;
  public static final int dynamic_hosts = 0x7f12000e;
  public static final int firebase_common_keep = 0x7f12001d;
  public static final int languages = 0x7f12001f;
  public static final int resource_map = 0x7f120027;
  public static final int resource_map_generic = 0x7f120028;
  public static final int startup = 0x7f12002a;
  public static final int styles = 0x7f12003c;
}
