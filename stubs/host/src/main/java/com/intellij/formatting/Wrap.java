// Stand-in for the IDE host, written from this project's calls.
package com.intellij.formatting;

/** A shape: where a block's line may wrap. */
public final class Wrap {
}
