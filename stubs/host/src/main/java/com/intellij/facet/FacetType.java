// Stand-in for the IDE host, written from this project's calls.
package com.intellij.facet;

/** A kind of facet; it makes the configuration a new facet of its kind starts with. */
public abstract class FacetType<F extends Facet<C>, C extends FacetConfiguration> {
  public abstract C createDefaultConfiguration();
}
