// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import javax.swing.SwingUtilities;

/** Shows the group of "new" actions as a popup menu; in a menu the host shows that group as its submenu. */
public class NewElementAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    ActionGroup group = getGroup(e.getDataContext());
    Component component = e.getInputEvent() != null ? e.getInputEvent().getComponent() : null;
    if (group == null || component == null) return;
    Point point = MouseInfo.getPointerInfo().getLocation();
    SwingUtilities.convertPointFromScreen(point, component);
    ActionManager.getInstance().createActionPopupMenu(e.getPlace(), group).getComponent().show(component, point.x, point.y);
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isEnabled(e));
  }

  protected boolean isEnabled(AnActionEvent e) {
    return true;
  }

  /** The group a menu shows as this action's submenu. */
  public ActionGroup getPopupGroup(DataContext dataContext) {
    return getGroup(dataContext);
  }

  protected ActionGroup getGroup(DataContext dataContext) {
    AnAction group = ActionManager.getInstance().getAction("NewGroup");
    return group instanceof ActionGroup ? (ActionGroup)group : null;
  }
}
