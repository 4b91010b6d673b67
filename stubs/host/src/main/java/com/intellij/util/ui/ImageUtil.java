// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

public final class ImageUtil {
  private ImageUtil() {
  }

  public static BufferedImage createImage(int width, int height, int type) {
    return new BufferedImage(Math.max(width, 1), Math.max(height, 1), type);
  }

  public static BufferedImage createImage(GraphicsConfiguration gc, int width, int height, int type) {
    return createImage(width, height, type);
  }
}
