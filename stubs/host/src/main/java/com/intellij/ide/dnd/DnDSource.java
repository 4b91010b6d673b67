// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.dnd;

import com.intellij.openapi.util.Pair;

import java.awt.Image;
import java.awt.Point;

public interface DnDSource {
  boolean canStartDragging(DnDAction action, Point dragOrigin);

  DnDDragStartBean startDragging(DnDAction action, Point dragOrigin);

  default Pair<Image, Point> createDraggedImage(DnDAction action, Point dragOrigin, DnDDragStartBean bean) {
    return null;
  }
}
