// Stand-in for the IDE host, written from this project's calls.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

/** A facet of a module: a framework or language setup with its configuration. */
public class Facet<C extends FacetConfiguration> {
  private final FacetType<?, ?> type;
  private final Module module;
  private final String name;
  private final C configuration;

  public Facet(FacetType<?, ?> type, Module module, String name, C configuration, Facet<?> underlyingFacet) {
    this.type = type;
    this.module = module;
    this.name = name;
    this.configuration = configuration;
  }

  public FacetType<?, ?> getType() {
    return type;
  }

  public Module getModule() {
    return module;
  }

  public String getName() {
    return name;
  }

  public C getConfiguration() {
    return configuration;
  }
}
