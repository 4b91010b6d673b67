// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** An action with a checked state; performing it flips the state. */
public abstract class CheckboxAction extends AnAction {
  protected CheckboxAction(String text) {
    super(text);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
