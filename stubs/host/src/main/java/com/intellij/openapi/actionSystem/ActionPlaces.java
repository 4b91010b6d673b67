// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String MAIN_MENU = "MainMenu";
  public static final String TOOLBAR = "Toolbar";
  public static final String POPUP = "popup";

  public static String getActionGroupPopupPlace(String place) {
    return "popup@" + place;
  }

  public static boolean isPopupPlace(String place) {
    // Looser than the IDE: any place containing popup, any case.
    return place != null && place.toLowerCase().contains("popup");
  }

  private ActionPlaces() {
  }
}
