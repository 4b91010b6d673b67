// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.ui.laf.darcula.ui;

import com.intellij.util.ui.tree.WideSelectionTreeUI;

public class DarculaTreeUI extends WideSelectionTreeUI {
}
