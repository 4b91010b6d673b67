// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** Rows and columns of a CSV document, parsed when the first page is loaded. */
public class CsvDocumentDataHookUp implements Disposable {
  private final CsvFormat format;
  private final Document document;
  private final List<GridColumn> columns = new ArrayList<>();
  private final List<GridRow> rows = new ArrayList<>();

  public CsvDocumentDataHookUp(Project project, CsvFormat format, Document document, Object range) {
    this.format = format;
    this.document = document;
  }

  public GridLoader getLoader() {
    return source -> {
      List<List<String>> records = format.parse(document.getText());
      columns.clear();
      rows.clear();
      int width = records.stream().mapToInt(List::size).max().orElse(0);
      List<String> header = format.isFirstRowHeader() && !records.isEmpty() ? records.remove(0) : List.of();
      for (int i = 0; i < width; i++) {
        String name = i < header.size() ? header.get(i) : "C" + (i + 1);
        columns.add(() -> name);
      }
      for (List<String> record : records) rows.add(column -> column < record.size() ? record.get(column) : null);
      if (source.place.getGrid() instanceof TableResultPanel panel) panel.dataChanged();
    };
  }

  public List<GridColumn> getColumns() {
    return columns;
  }

  public List<GridRow> getRows() {
    return rows;
  }

  @Override
  public void dispose() {
  }
}
