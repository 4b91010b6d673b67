// Stand-in for the IDE host, written from this project's calls.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The facets of a module, kept in memory for the life of the module. */
public final class FacetManager {
  private static final Map<Module, FacetManager> ourManagers = new WeakHashMap<>();
  private final List<Facet<?>> facets = new CopyOnWriteArrayList<>();

  public static FacetManager getInstance(Module module) {
    synchronized (ourManagers) {
      return ourManagers.computeIfAbsent(module, m -> new FacetManager());
    }
  }

  public Facet<?>[] getAllFacets() {
    return facets.toArray(new Facet<?>[0]);
  }

  public ModifiableFacetModel createModifiableModel() {
    return new ModifiableFacetModel(this);
  }

  void apply(List<Facet<?>> added, List<Facet<?>> removed) {
    facets.removeAll(removed);
    facets.addAll(added);
  }
}
