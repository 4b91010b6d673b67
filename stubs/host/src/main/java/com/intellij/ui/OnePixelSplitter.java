// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;

public class OnePixelSplitter extends com.intellij.openapi.ui.Splitter {
  private final JSplitPane splitPane;
  private JComponent first;
  private JComponent second;
  private float proportion;
  private boolean dividerPlaced;

  public OnePixelSplitter() {
    this(false);
  }

  public OnePixelSplitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public OnePixelSplitter(boolean vertical, float proportion) {
    super(new BorderLayout());
    this.proportion = proportion;
    splitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    super.setOrientation(vertical);
    splitPane.setDividerSize(1);
    splitPane.setResizeWeight(proportion);
    splitPane.setBorder(null);
    splitPane.addComponentListener(new java.awt.event.ComponentAdapter() {
      @Override
      public void componentResized(java.awt.event.ComponentEvent e) {
        if (!dividerPlaced && splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
          dividerPlaced = true;
          splitPane.setDividerLocation((double)OnePixelSplitter.this.proportion);
        }
      }
    });
    add(splitPane, BorderLayout.CENTER);
    update();
  }

  public JComponent getFirstComponent() {
    return first;
  }

  public void setFirstComponent(JComponent component) {
    first = component;
    update();
  }

  public JComponent getSecondComponent() {
    return second;
  }

  public void setSecondComponent(JComponent component) {
    second = component;
    update();
  }

  @Override
  public void setOrientation(boolean verticalSplit) {
    super.setOrientation(verticalSplit);
    splitPane.setOrientation(verticalSplit ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
  }

  public float getProportion() {
    return proportion;
  }

  public void setProportion(float proportion) {
    this.proportion = proportion;
    // After the first layout, only the resize weight changes, so the divider stays put; the
    // platform splitter moves it to the new proportion.
    splitPane.setResizeWeight(proportion);
  }

  private void update() {
    removeAll();
    if (first != null && second != null) {
      splitPane.setLeftComponent(first);
      splitPane.setRightComponent(second);
      add(splitPane, BorderLayout.CENTER);
      dividerPlaced = splitPane.getWidth() > 0 && splitPane.getHeight() > 0;
      if (dividerPlaced) splitPane.setDividerLocation((double)proportion);
    }
    else if (first != null || second != null) {
      add(first != null ? first : second, BorderLayout.CENTER);
    }
    revalidate();
    repaint();
  }
}
