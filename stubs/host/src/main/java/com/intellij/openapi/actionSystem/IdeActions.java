// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

/** Ids of the platform's standard actions. */
public interface IdeActions {
  String ACTION_COPY = "$Copy";
  String ACTION_PASTE = "$Paste";
  String ACTION_CUT = "$Cut";
  String ACTION_DELETE = "$Delete";
  String ACTION_RENAME = "RenameElement";
  String ACTION_MOVE = "Move";
  String ACTION_SELECT_ALL = "$SelectAll";
}
