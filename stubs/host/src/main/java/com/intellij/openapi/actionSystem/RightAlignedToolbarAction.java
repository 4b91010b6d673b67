// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

/** Marks an action the toolbar shows at its right end. */
public interface RightAlignedToolbarAction {
}
