// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.scale;

public enum ScaleType {
  USR_SCALE, SYS_SCALE, OBJ_SCALE
}
