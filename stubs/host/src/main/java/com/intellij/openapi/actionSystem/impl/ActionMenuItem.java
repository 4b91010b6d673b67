// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CheckboxAction;

import javax.swing.JCheckBoxMenuItem;

/** A menu item that performs an action; a checkbox action shows its state as the check mark. */
public class ActionMenuItem extends JCheckBoxMenuItem {
  public ActionMenuItem(AnAction action, Presentation presentation, String place, DataContext context, boolean enableMnemonics,
                        boolean prepareNow, boolean insideCheckedGroup, boolean useDarkIcons) {
    super(presentation.getText(), presentation.getIcon());
    AnActionEvent event = AnActionEvent.createFromDataContext(place, presentation, context);
    if (action instanceof CheckboxAction) setSelected(((CheckboxAction)action).isSelected(event));
    else setModel(new javax.swing.JMenuItem().getModel());
    addActionListener(e -> action.actionPerformed(event));
  }
}
