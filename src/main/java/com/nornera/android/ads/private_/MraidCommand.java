/*
 * Names the MRAID commands a creative can call and records which of them need a preceding user
 * click. fromString turns a name into its constant and toString turns it back. Every listed
 * command round-trips, including UNSPECIFIED through its empty name.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

/**
 * MRAID commands by name; requiresUserClick tells whether the command may run only after a user click.
 */
public enum MraidCommand {
  OPEN("open", true),
  CLOSE("close", false),
  EXPAND("expand", true),
  RESIZE("resize", true),
  PLAY_VIDEO("playVideo", true),
  STORE_PICTURE("storePicture", true),
  USE_CUSTOM_CLOSE("useCustomClose", false),
  CREATE_CALENDAR_EVENT("createCalendarEvent", true),
  SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),
  /**
   * Catch-all constant holding the empty name, so toString on it yields an empty string.
   */
  UNSPECIFIED("", false);

  private final String commandName;
  private final boolean requiresUserClick;

  MraidCommand(String commandName, boolean requiresUserClick) {
    this.commandName = commandName;
    this.requiresUserClick = requiresUserClick;
  }

  /**
   * Any unknown name maps to UNSPECIFIED, which needs no user click; a null name throws.
   */
  @NonNull public static MraidCommand fromString(String commandName) {
    // Matching is exact and case-sensitive, so "Open" maps to UNSPECIFIED, not OPEN.
    switch (commandName) {
      case "close":
        return MraidCommand.CLOSE;
      case "open":
        return MraidCommand.OPEN;
      case "expand":
        return MraidCommand.EXPAND;
      case "resize":
        return MraidCommand.RESIZE;
      case "setOrientationProperties":
        return MraidCommand.SET_ORIENTATION_PROPERTIES;
      case "playVideo":
        return MraidCommand.PLAY_VIDEO;
      case "useCustomClose":
        return MraidCommand.USE_CUSTOM_CLOSE;
      case "storePicture":
        return MraidCommand.STORE_PICTURE;
      case "createCalendarEvent":
        return MraidCommand.CREATE_CALENDAR_EVENT;
      default:
        return MraidCommand.UNSPECIFIED;
    }
  }

  public boolean requiresUserClick() {
    return requiresUserClick;
  }

  /**
   * Returns the command name, such as "playVideo", rather than the constant name PLAY_VIDEO.
   * fromString accepts that name back.
   */
  @Override public String toString() {
    return commandName;
  }
}
