// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;

import java.util.List;

/** A shape: a block of Python code. The host has no Python parser or formatter, so a block has no sub-blocks. */
public class PyBlock implements Block {
  private final PyBlock parent;
  private final ASTNode node;
  private final Alignment alignment;
  private final Indent indent;
  private final Wrap wrap;
  private final PyBlockContext context;

  public PyBlock(PyBlock parent, ASTNode node, Alignment alignment, Indent indent, Wrap wrap, PyBlockContext context) {
    this.parent = parent;
    this.node = node;
    this.alignment = alignment;
    this.indent = indent;
    this.wrap = wrap;
    this.context = context;
  }

  public ASTNode getNode() {
    return node;
  }

  @Override
  public List<Block> getSubBlocks() {
    return List.of();
  }

  @Override
  public Indent getIndent() {
    return indent;
  }

  @Override
  public Alignment getAlignment() {
    return alignment;
  }

  @Override
  public Wrap getWrap() {
    return wrap;
  }
}
