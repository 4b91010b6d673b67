// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

public interface DataGridAppearance {
  void setResultViewSetShowHorizontalLines(boolean show);

  void setTransparentRowHeaderBackground(boolean transparent);

  void setResultViewShowRowNumbers(boolean show);

  void setResultViewAdditionalRowsCount(int count);

  void setResultViewStriped(boolean striped);
}
