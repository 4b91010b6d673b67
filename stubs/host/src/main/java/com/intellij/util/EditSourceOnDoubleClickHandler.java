// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import com.intellij.ui.ClickListener;

import javax.swing.JTree;
import java.awt.event.MouseEvent;

public final class EditSourceOnDoubleClickHandler {
  private EditSourceOnDoubleClickHandler() {
  }

  /** Calls onDoubleClick on a double click over a tree row. */
  public static class TreeMouseListener extends ClickListener {
    private final JTree myTree;

    public TreeMouseListener(JTree tree, Runnable whenPerformed) {
      myTree = tree;
    }

    @Override
    public boolean onClick(MouseEvent e, int clickCount) {
      if (clickCount != 2 || e.getButton() != MouseEvent.BUTTON1) return false;
      if (myTree.getPathForLocation(e.getX(), e.getY()) == null) return false;
      return onDoubleClick(e);
    }

    protected boolean onDoubleClick(MouseEvent e) {
      return false;
    }
  }
}
