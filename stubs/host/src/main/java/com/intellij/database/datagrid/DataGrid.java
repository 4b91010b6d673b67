// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

import com.intellij.database.extractors.BaseObjectFormatter;

import javax.swing.JComponent;
import java.util.function.Supplier;

public interface DataGrid extends CoreGrid<GridRow, GridColumn> {
  GridPanel getPanel();

  JComponent getPreferredFocusedComponent();

  void setObjectFormatterProvider(Supplier<BaseObjectFormatter> provider);
}
