// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
  public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
  public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");
  private final String id;

  private ToolWindowAnchor(String id) {
    this.id = id;
  }

  /**
   * Text that names no anchor gives LEFT in this stub, unlike the platform, which throws
   * IllegalArgumentException.
   */
  public static ToolWindowAnchor fromText(String anchor) {
    for (ToolWindowAnchor a : new ToolWindowAnchor[]{TOP, LEFT, BOTTOM, RIGHT}) {
      if (a.id.equalsIgnoreCase(anchor)) return a;
    }
    return LEFT;
  }

  public boolean isHorizontal() {
    return this == TOP || this == BOTTOM;
  }

  @Override
  public String toString() {
    return id;
  }
}
