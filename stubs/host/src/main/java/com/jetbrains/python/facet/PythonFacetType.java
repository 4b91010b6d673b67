// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.facet;

import com.intellij.facet.FacetType;

public final class PythonFacetType extends FacetType<PythonFacet, PythonFacetConfiguration> {
  private static final PythonFacetType ourInstance = new PythonFacetType();

  public static PythonFacetType getInstance() {
    return ourInstance;
  }

  @Override
  public PythonFacetConfiguration createDefaultConfiguration() {
    return new PythonFacetConfiguration();
  }
}
