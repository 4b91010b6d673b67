// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public final class UI {
  public static final class PanelFactory {
    public static PanelBuilder panel(JComponent component) {
      return new PanelBuilder(component);
    }
  }

  public static final class PanelBuilder {
    private final JComponent myComponent;
    private String myLabel;

    PanelBuilder(JComponent component) {
      myComponent = component;
    }

    public PanelBuilder withLabel(String label) {
      myLabel = label;
      return this;
    }

    public JPanel createPanel() {
      JPanel panel = new JPanel(new BorderLayout(8, 0));
      if (myLabel != null) {
        JLabel label = new JLabel(myLabel);
        label.setLabelFor(myComponent);
        panel.add(label, BorderLayout.WEST);
      }
      panel.add(myComponent, BorderLayout.CENTER);
      return panel;
    }
  }
}
