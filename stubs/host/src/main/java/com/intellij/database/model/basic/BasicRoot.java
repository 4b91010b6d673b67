// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model.basic;

/** The root of a model: its schemas. */
public interface BasicRoot extends BasicElement {
  ModNamingFamily getSchemas();
}
