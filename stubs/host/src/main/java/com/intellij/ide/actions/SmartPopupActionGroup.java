// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;

/** A group shown as a popup only when more of its children are visible than its threshold, else inline; hidden with none. */
public class SmartPopupActionGroup extends DefaultActionGroup {
  private int visibleChildren = -1;

  protected int getChildrenCountThreshold() {
    return 5;
  }

  @Override
  public void update(AnActionEvent e) {
    visibleChildren = 0;
    for (AnAction child : getChildren(e)) {
      Presentation presentation = child.getTemplatePresentation().clone();
      child.update(new AnActionEvent(e.getInputEvent(), e.getDataContext(), e.getPlace(), presentation, e.getActionManager(), e.getModifiers()));
      if (presentation.isVisible()) visibleChildren++;
    }
    e.getPresentation().setVisible(visibleChildren > 0);
  }

  @Override
  public boolean isPopup() {
    return (visibleChildren < 0 ? getChildrenCount() : visibleChildren) > getChildrenCountThreshold();
  }
}
