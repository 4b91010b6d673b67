// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model.basic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** The children of one kind of a model element, by name; children marked sync-pending are dropped on request. */
public final class ModNamingFamily {
  private final List<BasicElement> myChildren = new ArrayList<>();
  private final Set<BasicElement> myPending = new HashSet<>();
  private final Function<String, BasicElement> myFactory;

  public ModNamingFamily(Function<String, BasicElement> factory) {
    myFactory = factory;
  }

  /** The child of this name (no longer sync-pending), created when there is none. */
  public BasicElement createOrGet(String name) {
    for (BasicElement child : myChildren) {
      if (child.getName().equals(name)) {
        myPending.remove(child);
        return child;
      }
    }
    BasicElement child = myFactory.apply(name);
    myChildren.add(child);
    return child;
  }

  public List<BasicElement> toList() {
    return List.copyOf(myChildren);
  }

  public void clear() {
    myChildren.clear();
    myPending.clear();
  }

  public void markChildrenAsSyncPending() {
    myPending.addAll(myChildren);
  }

  public void removeSyncPendingChildren() {
    myChildren.removeAll(myPending);
    myPending.clear();
  }

  public void sort() {
    myChildren.sort(Comparator.comparing(BasicElement::getName));
  }
}
