// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

/** A JList that paints its empty text (and a clickable second line) while it has no rows. */
public class JBList<E> extends JList<E> {
  private final StatusText myEmptyText = new StatusText(this);
  private boolean myExpandableItemsEnabled = true;

  public JBList(ListModel<E> model) {
    super(model);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Any click on an empty list runs the secondary action here, whereas the IntelliJ Platform
        // runs it only when the click lands on that text.
        if (getModel().getSize() == 0) myEmptyText.runSecondaryAction(JBList.this);
      }
    });
  }

  public JBList(Collection<? extends E> items) {
    this(toModel(items));
  }

  private static <E> ListModel<E> toModel(Collection<? extends E> items) {
    DefaultListModel<E> model = new DefaultListModel<>();
    model.addAll(items);
    return model;
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public boolean isExpandableItemsEnabled() {
    return myExpandableItemsEnabled;
  }

  public void setExpandableItemsEnabled(boolean enabled) {
    myExpandableItemsEnabled = enabled;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getModel().getSize() != 0) return;
    FontMetrics metrics = g.getFontMetrics(getFont());
    g.setColor(getForeground());
    int y = metrics.getHeight() + 4;
    g.drawString(myEmptyText.getText(), (getWidth() - metrics.stringWidth(myEmptyText.getText())) / 2, y);
    String secondary = myEmptyText.getSecondaryText();
    if (!secondary.isEmpty()) g.drawString(secondary, (getWidth() - metrics.stringWidth(secondary)) / 2, y + metrics.getHeight());
  }
}
