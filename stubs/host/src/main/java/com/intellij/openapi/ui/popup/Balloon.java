// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon {
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position preferredPosition);
}
