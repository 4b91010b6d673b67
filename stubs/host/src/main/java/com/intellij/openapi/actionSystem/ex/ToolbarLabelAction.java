// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/** A toolbar entry that shows the presentation's text as a label and does nothing when clicked. */
public abstract class ToolbarLabelAction extends DumbAwareAction implements CustomComponentAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(false);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    JLabel label = new JLabel(presentation.getText());
    label.setBorder(new EmptyBorder(0, 6, 0, 6));
    presentation.addPropertyChangeListener(evt -> {
      if (Presentation.PROP_TEXT.equals(evt.getPropertyName())) label.setText((String)evt.getNewValue());
    });
    return label;
  }

  @Override
  public void updateCustomComponent(JComponent component, Presentation presentation) {
    if (component instanceof JLabel) ((JLabel)component).setText(presentation.getText());
  }
}
