// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface ScalableIcon extends Icon {
  float getScale();

  Icon scale(float scaleFactor);
}
