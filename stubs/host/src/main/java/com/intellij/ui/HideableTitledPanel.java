// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A titled section whose title shows or hides its content. */
public class HideableTitledPanel extends JPanel {
  private final JLabel title = new JLabel();
  private final JComponent content;
  private final String text;

  /**
   * adjustWindow is ignored here; the platform panel resizes its window on toggle.
   */
  public HideableTitledPanel(String title, boolean adjustWindow, JComponent content, boolean on) {
    super(new BorderLayout());
    this.text = title;
    this.content = content;
    this.title.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.title.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        setOn(!isExpanded());
      }
    });
    add(this.title, BorderLayout.NORTH);
    add(content, BorderLayout.CENTER);
    setOn(on);
  }

  public boolean isExpanded() {
    return content.isVisible();
  }

  public void setOn(boolean on) {
    content.setVisible(on);
    title.setText((on ? "\u25BE " : "\u25B8 ") + text);
    revalidate();
  }
}
