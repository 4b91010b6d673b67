// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui.tree;

import javax.swing.plaf.basic.BasicTreeUI;
import java.awt.event.MouseEvent;

public class WideSelectionTreeUI extends BasicTreeUI {
  @Override
  protected boolean isToggleEvent(MouseEvent event) {
    return super.isToggleEvent(event);
  }
}
