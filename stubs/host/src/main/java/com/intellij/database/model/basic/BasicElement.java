// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model.basic;

/** An element of a database model (root, schema, table, column). */
public interface BasicElement {
  String getName();
}
