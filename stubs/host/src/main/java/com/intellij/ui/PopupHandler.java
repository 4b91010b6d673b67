// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows the registered action group as a context menu. */
public abstract class PopupHandler extends MouseAdapter {
  public abstract void invokePopup(java.awt.Component comp, int x, int y);

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static PopupHandler installPopupMenu(JComponent component, String groupId, String place) {
    PopupHandler handler = new PopupHandler() {
      @Override
      public void invokePopup(java.awt.Component comp, int x, int y) {
        AnAction group = ActionManager.getInstance().getAction(groupId);
        if (!(group instanceof ActionGroup)) return;
        ActionManager.getInstance().createActionPopupMenu(place, (ActionGroup)group).getComponent().show(comp, x, y);
      }
    };
    component.addMouseListener(handler);
    return handler;
  }
}
