// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import java.awt.Component;

/** Shows a node's presentation: its coloured text (or presentable text), icon and tooltip. */
public class ProjectViewRenderer extends DefaultTreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Object node = TreeUtil.getUserObject(value);
    if (node instanceof PresentableNodeDescriptor<?> descriptor) {
      PresentationData presentation = descriptor.getPresentation();
      StringBuilder text = new StringBuilder();
      // Fragments are joined into one plain label that takes only the first fragment's colour,
      // where the platform draws each fragment in its own attributes.
      for (PresentationData.ColoredFragment fragment : presentation.getColoredText()) text.append(fragment.getText());
      label.setText(text.length() > 0 ? text.toString() : presentation.getPresentableText());
      if (!selected && !presentation.getColoredText().isEmpty()) {
        java.awt.Color color = presentation.getColoredText().get(0).getAttributes().getFgColor();
        if (color != null) label.setForeground(color);
      }
      label.setIcon(presentation.getIcon(expanded));
      label.setToolTipText(presentation.getTooltip());
    }
    return label;
  }
}
