// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang.annotation;

public final class HighlightSeverity {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION");
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK_WARNING");
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING");
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR");

  /**
   * Name only here; platform severities also carry a rank.
   */
  private final String name;

  private HighlightSeverity(String name) {
    this.name = name;
  }

  @Override
  public String toString() { return name; }
}
