// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.spark.model.SparkRoot;
import com.intellij.database.model.basic.BasicElement;

/** Creates the empty model of a database kind. */
public class ModelFactory {
  public BasicElement createRoot(Dbms dbms) {
    if (dbms == Dbms.SPARK) return new SparkRoot();
    throw new IllegalArgumentException("No model for " + dbms);
  }
}
