// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.ide.util.PropertiesComponent;

/** The host's update settings: "show what's new after an update" is on unless turned off (ide.show.whats.new.editor=false). */
public final class UpdateSettings {
  private static final UpdateSettings INSTANCE = new UpdateSettings();

  public static UpdateSettings getInstance() {
    return INSTANCE;
  }

  public boolean isShowWhatsNewEditor() {
    return PropertiesComponent.getInstance().getBoolean("ide.show.whats.new.editor", true);
  }

  public void setShowWhatsNewEditor(boolean value) {
    PropertiesComponent.getInstance().setValue("ide.show.whats.new.editor", value, true);
  }
}
