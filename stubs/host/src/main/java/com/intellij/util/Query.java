// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

/** The results of a search, handed to a processor as they are found. */
public interface Query<T> {
  /** Stops at the first result the processor rejects; false then. */
  boolean forEach(Processor<? super T> consumer);
}
