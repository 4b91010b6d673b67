// Stand-in for the IDE host, written from this project's calls.
package com.intellij.refactoring.changeSignature;

/** A change of a method's signature. */
public interface ChangeInfo {
}
