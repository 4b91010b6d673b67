// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** One tab: its title and a panel of the viewer under a toolbar of the action group. */
public abstract class TabInfoProvider implements Disposable {
  private final String title;
  private final ActionGroup actionGroup;
  private final JPanel component = new JPanel(new BorderLayout());

  protected TabInfoProvider(String title, ActionGroup actionGroup) {
    this.title = title;
    this.actionGroup = actionGroup;
  }

  public abstract CellViewer getViewer();

  public String getTitle() {
    return title;
  }

  public JComponent getComponent() {
    return component;
  }

  protected void updateTabInfo() {
    component.removeAll();
    var toolbar = ActionManager.getInstance().createActionToolbar("EditorToolbar", actionGroup, true);
    toolbar.setTargetComponent(getViewer().getComponent());
    component.add(toolbar.getComponent(), BorderLayout.NORTH);
    component.add(getViewer().getComponent(), BorderLayout.CENTER);
  }

  @Override
  public void dispose() {
  }
}
