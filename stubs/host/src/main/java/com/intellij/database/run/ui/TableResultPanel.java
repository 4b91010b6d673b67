// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.CsvDocumentDataHookUp;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.database.datagrid.GridPanel;
import com.intellij.database.extractors.BaseObjectFormatter;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/** A grid over the hook-up's rows: a JTable in a scroll pane, with the popup actions on the table. */
public class TableResultPanel extends UserDataHolderBase implements DataGrid, DataGridAppearance {
  private final CsvDocumentDataHookUp hookUp;
  private final JTable table;
  private final JPanel component = new GridComponent();
  private Supplier<BaseObjectFormatter> formatter = BaseObjectFormatter::new;

  public TableResultPanel(Project project, CsvDocumentDataHookUp hookUp, ActionGroup popupActions,
                          BiConsumer<DataGrid, DataGridAppearance> configurator) {
    this.hookUp = hookUp;
    table = new JTable(new AbstractTableModel() {
      @Override
      public int getRowCount() {
        return hookUp.getRows().size();
      }

      @Override
      public int getColumnCount() {
        return hookUp.getColumns().size();
      }

      @Override
      public String getColumnName(int column) {
        return hookUp.getColumns().get(column).getName();
      }

      @Override
      public Object getValueAt(int row, int column) {
        return formatter.get().objectToString(hookUp.getRows().get(row).getValue(column));
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return GridHelper.get(TableResultPanel.this).isEditable(TableResultPanel.this);
      }
    });
    table.setComponentPopupMenu(ActionManager.getInstance().createActionPopupMenu("EditorPopup", popupActions).getComponent());
    component.add(new JScrollPane(table), BorderLayout.CENTER);
    configurator.accept(this, this);
  }

  /** Called by the hook-up when its rows were (re)loaded. */
  public void dataChanged() {
    ((AbstractTableModel)table.getModel()).fireTableStructureChanged();
  }

  @Override
  public GridPanel getPanel() {
    return () -> component;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return table;
  }

  @Override
  public void setObjectFormatterProvider(Supplier<BaseObjectFormatter> provider) {
    formatter = provider;
  }

  @Override
  public void setResultViewSetShowHorizontalLines(boolean show) {
    table.setShowHorizontalLines(show);
  }

  /**
   * This and the next three setters do nothing in this stub, while the IDE's grid uses them to
   * change how its rows and row header are drawn.
   */
  @Override
  public void setTransparentRowHeaderBackground(boolean transparent) {
  }

  @Override
  public void setResultViewShowRowNumbers(boolean show) {
  }

  @Override
  public void setResultViewAdditionalRowsCount(int count) {
  }

  @Override
  public void setResultViewStriped(boolean striped) {
  }

  @Override
  public void dispose() {
  }

  private class GridComponent extends JPanel implements DataProvider {
    GridComponent() {
      super(new BorderLayout());
    }

    @Override
    public Object getData(String dataId) {
      return DatabaseDataKeys.DATA_GRID_KEY.is(dataId) ? TableResultPanel.this : null;
    }
  }
}
