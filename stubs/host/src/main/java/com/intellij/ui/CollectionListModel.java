// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class CollectionListModel<T> extends AbstractListModel<T> {
  /**
   * This stub has only the empty constructor, while IntelliJ's class can also be built from a
   * collection or from listed items.
   */
  private final List<T> myItems = new ArrayList<>();

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  public void add(T element) {
    myItems.add(element);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(List<? extends T> elements) {
    if (elements.isEmpty()) return;
    int from = myItems.size();
    myItems.addAll(elements);
    fireIntervalAdded(this, from, myItems.size() - 1);
  }

  public void remove(T element) {
    int index = myItems.indexOf(element);
    if (index < 0) return;
    myItems.remove(index);
    fireIntervalRemoved(this, index, index);
  }

  public void replaceAll(Collection<? extends T> elements) {
    int size = myItems.size();
    myItems.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
    myItems.addAll(elements);
    if (!myItems.isEmpty()) fireIntervalAdded(this, 0, myItems.size() - 1);
  }

  public void sort(Comparator<? super T> comparator) {
    myItems.sort(comparator);
    if (!myItems.isEmpty()) fireContentsChanged(this, 0, myItems.size() - 1);
  }
}
