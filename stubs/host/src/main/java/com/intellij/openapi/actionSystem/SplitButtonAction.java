// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

/** A toolbar button that pops up the actions of a group. */
public class SplitButtonAction extends ActionGroup {
  private final ActionGroup group;

  public SplitButtonAction(ActionGroup group) {
    this.group = group;
    getTemplatePresentation().setText(group.getTemplatePresentation().getText());
    getTemplatePresentation().setIcon(group.getTemplatePresentation().getIcon());
    setPopup(true);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return group.getChildren(e);
  }
}
