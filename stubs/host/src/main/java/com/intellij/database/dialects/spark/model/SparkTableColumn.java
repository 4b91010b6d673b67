// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.spark.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.DataType;

public class SparkTableColumn implements BasicElement {
  private final String myName;
  private DataType myDataType;
  private String myComment;

  public SparkTableColumn(String name) {
    myName = name;
  }

  @Override
  public String getName() { return myName; }

  public DataType getDataType() { return myDataType; }

  public void setDataType(DataType dataType) { myDataType = dataType; }

  public String getComment() { return myComment; }

  public void setComment(String comment) { myComment = comment; }
}
