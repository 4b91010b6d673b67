// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.openapi.util.ScalableIcon;
import com.intellij.ui.scale.ScaleType;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** Icons painted over each other, each with its own shift. */
public class LayeredIcon implements ScalableIcon {
  private final Icon[] myIcons;
  private final int[] myHShifts;
  private final int[] myVShifts;
  private float myScale = 1f;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myHShifts = new int[layerCount];
    myVShifts = new int[layerCount];
  }

  public LayeredIcon(Icon... icons) {
    this(icons.length);
    for (int i = 0; i < icons.length; i++) setIcon(icons[i], i);
  }

  protected LayeredIcon(LayeredIcon another) {
    myIcons = another.myIcons.clone();
    myHShifts = another.myHShifts.clone();
    myVShifts = another.myVShifts.clone();
    myScale = another.myScale;
  }

  public static Icon create(Icon backgroundIcon, Icon foregroundIcon) {
    LayeredIcon icon = new LayeredIcon(2);
    icon.setIcon(backgroundIcon, 0);
    icon.setIcon(foregroundIcon, 1);
    return icon;
  }

  public void setIcon(Icon icon, int layer) {
    setIcon(icon, layer, 0, 0);
  }

  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myHShifts[layer] = hShift;
    myVShifts[layer] = vShift;
  }

  public Icon getIcon(int layer) {
    return myIcons[layer];
  }

  public LayeredIcon replaceBy(IconReplacer replacer) {
    LayeredIcon icon = new LayeredIcon(this);
    for (int i = 0; i < icon.myIcons.length; i++) {
      if (icon.myIcons[i] != null) icon.myIcons[i] = replacer.replaceIcon(icon.myIcons[i]);
    }
    return icon;
  }

  public double scaleVal(double value, ScaleType type) {
    return value * myScale;
  }

  @Override
  public float getScale() {
    return myScale;
  }

  @Override
  public Icon scale(float scaleFactor) {
    LayeredIcon icon = new LayeredIcon(this);
    // Only the factor is recorded; painting and sizes ignore it, while the platform's icon draws
    // scaled.
    icon.myScale = scaleFactor;
    return icon;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myHShifts[i], y + myVShifts[i]);
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) width = Math.max(width, myIcons[i].getIconWidth() + Math.max(0, myHShifts[i]));
    }
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) height = Math.max(height, myIcons[i].getIconHeight() + Math.max(0, myVShifts[i]));
    }
    return height;
  }
}
