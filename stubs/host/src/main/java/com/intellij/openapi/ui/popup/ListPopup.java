// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;

/** A list popup as a Swing popup menu: one item a value, the step's separators between them. */
public class ListPopup implements JBPopup {
  private final JPopupMenu myMenu = new JPopupMenu();
  private final ListPopupStep<?> myStep;

  public <T> ListPopup(ListPopupStep<T> step) {
    myStep = step;
    if (step.getTitle() != null) myMenu.setLabel(step.getTitle());
    for (T value : step.getValues()) {
      ListSeparator separator = step.getSeparatorAbove(value);
      if (separator != null) {
        if (myMenu.getComponentCount() > 0) myMenu.addSeparator();
        if (!separator.getText().isEmpty()) {
          JMenuItem title = new JMenuItem(separator.getText());
          title.setEnabled(false);
          myMenu.add(title);
        }
      }
      JMenuItem item = new JMenuItem(step.getTextFor(value), step.getIconFor(value));
      item.addActionListener(e -> {
        myMenu.setVisible(false);
        // The step that onChosen returns is ignored, so a chosen value never opens a nested step
        // as it does in the real list popup; the menu only closes.
        step.onChosen(value, true);
        Runnable finalRunnable = step.getFinalRunnable();
        if (finalRunnable != null) SwingUtilities.invokeLater(finalRunnable);
      });
      myMenu.add(item);
    }
  }

  public ListPopupStep<?> getListStep() {
    return myStep;
  }

  @Override
  public void showUnderneathOf(Component owner) {
    myMenu.show(owner, 0, owner.getHeight());
  }

  @Override
  public void closeOk(InputEvent e) {
    myMenu.setVisible(false);
  }

  @Override
  public void cancel() {
    myMenu.setVisible(false);
  }

  @Override
  public void show(RelativePoint point) {
    Component owner = point.getComponent();
    if (owner == null) owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    if (owner == null) return;
    Point screen = point.getScreenPoint();
    Point local = new Point(screen);
    SwingUtilities.convertPointFromScreen(local, owner);
    myMenu.show(owner, local.x, local.y);
  }
}
