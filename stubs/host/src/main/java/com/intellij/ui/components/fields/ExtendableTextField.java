// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.components.fields;

import javax.swing.Icon;
import com.intellij.ui.components.JBTextField;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/** A text field that draws its extensions' icons inside, before or after the text. */
public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
  private List<Extension> myExtensions;

  public ExtendableTextField(String text, int columns) {
    super(text, columns);
    addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent e) {
        Extension extension = extensionAt(e.getX());
        Runnable action = extension == null ? null : extension.getActionOnClick(e);
        if (action != null) action.run();
      }
    });
  }

  public void removeExtension(Extension extension) {
    if (myExtensions != null && myExtensions.remove(extension)) {
      revalidate();
      repaint();
    }
  }

  private Extension extensionAt(int x) {
    if (myExtensions == null) return null;
    Insets insets = super.getInsets();
    int left = insets.left;
    int right = getWidth() - insets.right;
    for (Extension extension : myExtensions) {
      if (extension.isIconBeforeText()) {
        if (x >= left && x < left + width(extension)) return extension;
        left += width(extension);
      }
      else {
        if (x < right && x >= right - width(extension)) return extension;
        right -= width(extension);
      }
    }
    return null;
  }

  @Override
  public void addExtension(Extension extension) {
    if (myExtensions == null) myExtensions = new ArrayList<>();
    myExtensions.add(extension);
    revalidate();
    repaint();
  }

  private static int width(Extension extension) {
    Icon icon = extension.getIcon(false);
    return (icon == null ? 0 : icon.getIconWidth()) + extension.getIconGap();
  }

  @Override
  public Insets getInsets() {
    Insets insets = super.getInsets();
    if (myExtensions == null) return insets;
    Insets result = (Insets)insets.clone();
    for (Extension extension : myExtensions) {
      if (extension.isIconBeforeText()) result.left += width(extension);
      else result.right += width(extension);
    }
    return result;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (myExtensions == null) return;
    Insets insets = super.getInsets();
    int left = insets.left;
    int right = getWidth() - insets.right;
    for (Extension extension : myExtensions) {
      // Icons are always painted in their non-hovered form here, whereas the IntelliJ Platform's
      // field switches to the hovered icon under the mouse.
      Icon icon = extension.getIcon(false);
      if (icon == null) continue;
      int y = (getHeight() - icon.getIconHeight()) / 2;
      if (extension.isIconBeforeText()) {
        icon.paintIcon(this, g, left, y);
        left += width(extension);
      }
      else {
        right -= width(extension);
        icon.paintIcon(this, g, right + extension.getIconGap(), y);
      }
    }
  }
}
