// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
