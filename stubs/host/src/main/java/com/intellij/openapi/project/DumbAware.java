// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

/** Marks code that may run while indexes are being built; the stand-in never indexes. */
public interface DumbAware {
}
