// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.*;
import java.awt.*;

/** Shows a loading text in place of a component while loading. */
public class LoadingDecorator {
  private final JComponent content;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final JLabel label = new JLabel("Loading...", SwingConstants.CENTER);
  private boolean loading;

  /**
   * The delay is ignored and the label replaces the content at once; the IDE waits the delay and
   * lays its loading layer over the content.
   */
  public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs) {
    this.content = content;
    panel.add(content, BorderLayout.CENTER);
  }

  public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs, boolean useMinimumSize,
                          com.intellij.util.ui.AsyncProcessIcon icon) {
    this(content, parent, startDelayMs);
  }

  public JComponent getComponent() {
    return panel;
  }

  public void setLoadingText(String text) {
    label.setText(text);
  }

  public boolean isLoading() {
    return loading;
  }

  public void startLoading(boolean takeSnapshot) {
    loading = true;
    swap(label);
  }

  public void stopLoading() {
    loading = false;
    swap(content);
  }

  private void swap(JComponent shown) {
    panel.removeAll();
    panel.add(shown, BorderLayout.CENTER);
    panel.revalidate();
    panel.repaint();
  }
}
