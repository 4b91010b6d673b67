// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.spark.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.ModNamingFamily;

public class SparkTable implements BasicElement {
  private final String myName;
  private final ModNamingFamily myColumns = new ModNamingFamily(SparkTableColumn::new);
  private boolean myTemporary;
  private String myComment;

  public SparkTable(String name) {
    myName = name;
  }

  @Override
  public String getName() { return myName; }

  public ModNamingFamily getColumns() { return myColumns; }

  public boolean isTemporary() { return myTemporary; }

  public void setTemporary(boolean temporary) { myTemporary = temporary; }

  public String getComment() { return myComment; }

  public void setComment(String comment) { myComment = comment; }
}
