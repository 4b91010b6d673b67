// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
