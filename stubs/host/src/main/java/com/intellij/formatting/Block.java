// Stand-in for the IDE host, written from this project's calls.
package com.intellij.formatting;

import java.util.List;

/** A shape: a part of a file's text as the formatter sees it (the host formats no code). */
public interface Block {
  List<Block> getSubBlocks();

  Indent getIndent();

  Alignment getAlignment();

  Wrap getWrap();
}
