// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.dnd;

public class DnDDragStartBean {
  private final Object attachedObject;

  public DnDDragStartBean(Object attachedObject) {
    this.attachedObject = attachedObject;
  }

  public Object getAttachedObject() {
    return attachedObject;
  }
}
