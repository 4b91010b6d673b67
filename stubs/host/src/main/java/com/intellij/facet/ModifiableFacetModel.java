// Stand-in for the IDE host, written from this project's calls.
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

/** Facets added and removed here reach the module on commit. */
public final class ModifiableFacetModel {
  private final FacetManager manager;
  private final List<Facet<?>> added = new ArrayList<>();
  private final List<Facet<?>> removed = new ArrayList<>();

  ModifiableFacetModel(FacetManager manager) {
    this.manager = manager;
  }

  public void addFacet(Facet<?> facet) {
    added.add(facet);
  }

  public void removeFacet(Facet<?> facet) {
    removed.add(facet);
  }

  public void commit() {
    manager.apply(added, removed);
    added.clear();
    removed.clear();
  }
}
