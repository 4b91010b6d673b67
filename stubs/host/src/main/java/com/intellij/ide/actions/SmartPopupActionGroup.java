// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

/** A group shown as a popup only when it holds more children than its threshold, else inline. */
public class SmartPopupActionGroup extends DefaultActionGroup {
  protected int getChildrenCountThreshold() {
    return 5;
  }

  @Override
  public boolean isPopup() {
    return getChildrenCount() > getChildrenCountThreshold();
  }
}
