// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

public interface Producer<T> {
  T produce();
}
