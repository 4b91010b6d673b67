// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.dnd;

import java.awt.Point;

/**
 * Plain fields here; in the IDE, DnDEvent is an interface implemented by the drag manager.
 */
public class DnDEvent {
  private final Object attachedObject;
  private final Point point;
  private boolean dropPossible;

  public DnDEvent(Object attachedObject, Point point) {
    this.attachedObject = attachedObject;
    this.point = point;
  }

  public Object getAttachedObject() {
    return attachedObject;
  }

  public Point getPoint() {
    return point;
  }

  public boolean isDropPossible() {
    return dropPossible;
  }

  public void setDropPossible(boolean dropPossible) {
    this.dropPossible = dropPossible;
  }
}
