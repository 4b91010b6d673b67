// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
    @Override
    public AnAction[] getChildren(AnActionEvent e) {
      return new AnAction[0];
    }
  };

  private boolean popup;

  protected ActionGroup() {
  }

  protected ActionGroup(String shortName, boolean popup) {
    super(shortName);
    this.popup = popup;
  }

  protected ActionGroup(Supplier<String> shortName, boolean popup) {
    super(shortName);
    this.popup = popup;
  }

  protected ActionGroup(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  /** The children to show once their update ran; by default all of them. */
  public java.util.List<? extends AnAction> postProcessVisibleChildren(java.util.List<? extends AnAction> visibleChildren, UpdateSession updateSession) {
    return visibleChildren;
  }

  public boolean isPopup() {
    return popup;
  }

  public final void setPopup(boolean popup) {
    this.popup = popup;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
