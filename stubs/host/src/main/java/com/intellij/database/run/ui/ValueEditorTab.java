// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.DataGrid;

/** A tab of the maximized value editor, registered as `com.intellij.database.datagrid.valueEditorTab`. */
public interface ValueEditorTab {
  String EP_NAME = "com.intellij.database.datagrid.valueEditorTab";

  int getPriority();

  TabInfoProvider createTabInfoProvider(DataGrid grid);

  boolean applicable(DataGrid grid);
}
