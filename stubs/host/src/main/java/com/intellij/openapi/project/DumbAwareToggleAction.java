// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

/**
 * This extends AnAction here, whereas in IntelliJ it is a ToggleAction.
 */
public abstract class DumbAwareToggleAction extends com.intellij.openapi.actionSystem.AnAction implements DumbAware {
  protected DumbAwareToggleAction() {
  }

  protected DumbAwareToggleAction(String text) {
    super(text);
  }

  protected DumbAwareToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
