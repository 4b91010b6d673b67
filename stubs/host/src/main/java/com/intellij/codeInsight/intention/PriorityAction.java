// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.intention;

/** An intention that sorts by its priority in the intention list. */
public interface PriorityAction {
  enum Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }

  Priority getPriority();
}
