// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;
import java.util.List;
import java.util.Vector;

public class CollectionComboBoxModel<T> extends DefaultComboBoxModel<T> {
  public CollectionComboBoxModel(List<T> items) {
    super(new Vector<>(items));
  }

  public CollectionComboBoxModel(List<T> items, T selection) {
    this(items);
    setSelectedItem(selection);
  }
}
