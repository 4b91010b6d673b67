// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import javax.swing.Icon;

/** An action shown as a button of a {@link ToolbarDecorator}; {@link #updateButton} sets its state. */
public abstract class AnActionButton extends AnAction {
  public AnActionButton(String text, Icon icon) {
    super(text, null, icon);
  }

  public void updateButton(AnActionEvent e) {
  }

  @Override
  public void update(AnActionEvent e) {
    updateButton(e);
  }
}
