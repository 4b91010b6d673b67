// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public JBLabel(String text, com.intellij.util.ui.UIUtil.ComponentStyle componentStyle) {
    super(text);
    if (componentStyle == com.intellij.util.ui.UIUtil.ComponentStyle.SMALL) {
      setFont(com.intellij.util.ui.UIUtil.getLabelFont(com.intellij.util.ui.UIUtil.FontSize.SMALL));
    }
  }

  public JBLabel(Icon icon) {
    super(icon);
  }

  public void setFontColor(com.intellij.util.ui.UIUtil.FontColor fontColor) {
    // This is a fixed gray here, where the IntelliJ Platform takes a theme colour.
    setForeground(fontColor == com.intellij.util.ui.UIUtil.FontColor.BRIGHTER ? java.awt.Color.GRAY : null);
  }
}
