// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import javax.swing.JComponent;
import java.awt.Component;

/**
 * An action shown as a combo box: performing it opens the group that {@link #createPopupActionGroup} builds as a popup
 * menu under the component that was clicked.
 */
public abstract class ComboBoxAction extends AnAction {
  protected abstract DefaultActionGroup createPopupActionGroup(JComponent button, DataContext dataContext);

  @Override
  public void actionPerformed(AnActionEvent e) {
    Component source = e.getInputEvent() == null ? null : e.getInputEvent().getComponent();
    if (!(source instanceof JComponent)) return;
    JComponent button = (JComponent)source;
    DefaultActionGroup group = createPopupActionGroup(button, e.getDataContext());
    ActionManager.getInstance().createActionPopupMenu(e.getPlace(), group).getComponent().show(button, 0, button.getHeight());
  }
}
