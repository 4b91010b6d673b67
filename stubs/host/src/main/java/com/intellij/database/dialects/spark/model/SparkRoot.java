// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.spark.model;

import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.ModNamingFamily;

public class SparkRoot implements BasicRoot {
  private final ModNamingFamily mySchemas = new ModNamingFamily(SparkSchema::new);

  @Override
  public String getName() {
    return "";
  }

  @Override
  public ModNamingFamily getSchemas() {
    return mySchemas;
  }
}
