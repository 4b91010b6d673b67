// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

import com.intellij.database.util.TreePattern;

public class DataSourceSchemaMapping {
  private TreePattern myIntrospectionScope;

  public void setIntrospectionScope(TreePattern scope) {
    myIntrospectionScope = scope;
  }

  public TreePattern getIntrospectionScope() {
    return myIntrospectionScope;
  }
}
