// Stand-in for the IDE host, written from this project's calls.
package com.intellij.formatting;

/** A shape: blocks that share an alignment start in the same column. */
public final class Alignment {
}
