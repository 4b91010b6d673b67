// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

public interface QueryExecutor<Result, Param> {
  boolean execute(Param queryParameters, Processor<? super Result> consumer);
}
