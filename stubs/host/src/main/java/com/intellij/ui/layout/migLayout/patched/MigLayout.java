// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.layout.migLayout.patched;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

public class MigLayout extends net.miginfocom.swing.MigLayout {
  public MigLayout(LC layoutConstraints, AC columnConstraints) {
    super(layoutConstraints, columnConstraints);
  }

  public MigLayout(LC layoutConstraints, AC columnConstraints, AC rowConstraints) {
    super(layoutConstraints, columnConstraints, rowConstraints);
  }
}
