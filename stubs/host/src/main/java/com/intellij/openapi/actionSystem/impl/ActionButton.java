// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;
import com.intellij.stubhost.ActionUi;

import javax.swing.JButton;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A flat button for an action: shows the presentation's icon (or text), updates it, and runs the action on a click. */
public class ActionButton extends JButton {
  public static final Key<Boolean> HIDE_DROPDOWN_ICON = Key.create("HIDE_DROPDOWN_ICON");

  protected final AnAction myAction;
  protected final Presentation myPresentation;
  protected final String myPlace;
  private final Dimension minimumSize;
  private Object look;

  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation == null ? action.getTemplatePresentation().clone() : presentation;
    myPlace = place;
    this.minimumSize = minimumSize;
    setFocusable(false);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setRolloverEnabled(true);
    refresh();
    myPresentation.addPropertyChangeListener(e -> refresh());
    addActionListener(e -> {
      // the click's mouse event, or one at the button's bottom for a click made by code
      InputEvent input = EventQueue.getCurrentEvent() instanceof InputEvent current && current.getSource() == this ? current
        : new MouseEvent(this, MouseEvent.MOUSE_RELEASED, e.getWhen(), e.getModifiers(), 0, getHeight(), 1, false);
      if (myAction instanceof ActionGroup && ((ActionGroup)myAction).isPopup()) {
        createAndShowActionGroupPopup((ActionGroup)myAction, ActionUi.INSTANCE.event(myAction, myPresentation, myPlace, this, input));
      }
      else {
        ActionUi.INSTANCE.perform(myAction, myPresentation, myPlace, this, input);
      }
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        setContentAreaFilled(true);
        update();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        setContentAreaFilled(false);
      }
    });
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public String getPlace() {
    return myPlace;
  }

  public void setLook(Object look) {
    this.look = look;
    repaint();
  }

  protected com.intellij.openapi.ui.popup.JBPopup createAndShowActionGroupPopup(ActionGroup group, com.intellij.openapi.actionSystem.AnActionEvent event) {
    ActionUi.INSTANCE.showGroupPopup(group, myPlace, this);
    return null;
  }

  /** Asks the action to update the presentation for this button. */
  public void update() {
    ActionUi.INSTANCE.update(myAction, myPresentation, myPlace, this);
  }

  private void refresh() {
    setIcon(myPresentation.getIcon());
    // Icons are blank here, so a button without its text would show nothing.
    setText(myPresentation.getIcon() == null || myPresentation.getIcon() instanceof com.intellij.ui.IconManager.BlankIcon
            ? myPresentation.getText() : null);
    setToolTipText(myPresentation.getText());
    setEnabled(myPresentation.isEnabled());
    setVisible(myPresentation.isVisible());
  }

  @Override
  public void addNotify() {
    super.addNotify();
    update();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    if (minimumSize != null) {
      size.width = Math.max(size.width, minimumSize.width);
      size.height = Math.max(size.height, minimumSize.height);
    }
    return size;
  }
}
