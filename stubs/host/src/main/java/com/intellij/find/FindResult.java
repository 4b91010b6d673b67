// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

public class FindResult {
  private final int start;
  private final int end;

  public FindResult(int start, int end) {
    this.start = start;
    this.end = end;
  }

  public boolean isStringFound() {
    return start >= 0;
  }

  public int getStartOffset() {
    return start;
  }

  public int getEndOffset() {
    return end;
  }
}
