// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.spark.model;

import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.ModNamingFamily;

public class SparkSchema extends BasicSchema {
  private final ModNamingFamily myTables = new ModNamingFamily(SparkTable::new);
  private boolean myCurrent;
  private String myComment;
  private String myLocation;

  public SparkSchema(String name) {
    super(name);
  }

  @Override
  public ModNamingFamily getTables() {
    return myTables;
  }

  public boolean isCurrent() { return myCurrent; }

  public void setCurrent(boolean current) { myCurrent = current; }

  public String getComment() { return myComment; }

  public void setComment(String comment) { myComment = comment; }

  public String getLocation() { return myLocation; }

  public void setLocation(String location) { myLocation = location; }
}
