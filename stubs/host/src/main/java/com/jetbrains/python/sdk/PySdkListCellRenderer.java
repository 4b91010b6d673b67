// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Component;

/** Shows a Python SDK as its name and home. */
public class PySdkListCellRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Object text = value instanceof Sdk ? ((Sdk)value).getName() + " (" + ((Sdk)value).getHomePath() + ")" : value == null ? "<No interpreter>" : value;
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
