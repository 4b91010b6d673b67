// Stand-in for the IDE host, written from this project's calls.
package com.intellij.patterns;

public interface ElementPattern<T> {
  boolean accepts(Object o);
}
