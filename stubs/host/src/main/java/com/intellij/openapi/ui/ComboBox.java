// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox(E[] items) {
    super(items);
  }

  /**
   * The width is ignored in this stub; the IDE's ComboBox uses it as the minimum and preferred
   * width.
   */
  public ComboBox(ComboBoxModel<E> model, int width) {
    super(model);
  }

  public ComboBox(E[] items, int width) {
    super(items);
  }

  public ComboBox(int width) {
  }

  private boolean swingPopup = true;
  private int minLength;

  public boolean isSwingPopup() {
    return swingPopup;
  }

  public void setSwingPopup(boolean swingPopup) {
    this.swingPopup = swingPopup;
  }

  public int getMinLength() {
    return minLength;
  }

  public void setMinLength(int minLength) {
    this.minLength = minLength;
  }

  public E getItem() {
    //noinspection unchecked
    return (E)getSelectedItem();
  }

  public void setItem(E item) {
    setSelectedItem(item);
  }
}
