// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;

/** A module's Python setup. */
public class PythonFacet extends Facet<PythonFacetConfiguration> {
  public PythonFacet(FacetType<?, ?> facetType, Module module, String name, PythonFacetConfiguration configuration, Facet<?> underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  /** Takes the interpreter's library off the module; the stand-in adds none. */
  public void removeLibrary() {
  }
}
