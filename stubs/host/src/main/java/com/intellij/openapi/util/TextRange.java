// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

/** A range of text offsets, end exclusive. */
public class TextRange {
  private final int start;
  private final int end;

  public TextRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }
  public int getLength() { return end - start; }
  public boolean contains(int offset) { return start <= offset && offset < end; }
  public TextRange shiftRight(int delta) { return new TextRange(start + delta, end + delta); }
  public String substring(String text) { return text.substring(start, end); }

  @Override
  public boolean equals(Object o) { return o instanceof TextRange && ((TextRange)o).start == start && ((TextRange)o).end == end; }
  @Override
  public int hashCode() { return start * 31 + end; }
  @Override
  public String toString() { return "(" + start + "," + end + ")"; }
}
