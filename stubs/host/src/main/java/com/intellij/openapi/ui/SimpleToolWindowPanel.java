// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A panel with a content area and a toolbar on top (vertical) or on the left. */
public class SimpleToolWindowPanel extends JPanel {
  private final boolean vertical;
  private JComponent content;
  private JComponent toolbar;

  public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
    super(new BorderLayout());
    this.vertical = vertical;
  }

  public void setContent(JComponent content) {
    if (this.content != null) remove(this.content);
    this.content = content;
    add(content, BorderLayout.CENTER);
    revalidate();
  }

  public JComponent getContent() {
    return content;
  }

  public void setToolbar(JComponent toolbar) {
    if (this.toolbar != null) remove(this.toolbar);
    this.toolbar = toolbar;
    if (toolbar != null) add(toolbar, vertical ? BorderLayout.NORTH : BorderLayout.WEST);
    revalidate();
  }

  public JComponent getToolbar() {
    return toolbar;
  }
}
