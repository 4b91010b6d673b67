// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.execution;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  public static final Function<String, List<String>> DEFAULT_LINE_PARSER = ParametersListUtil::parse;
  public static final Function<List<String>, String> DEFAULT_LINE_JOINER = ParametersListUtil::join;

  /** Splits on blanks outside double quotes; quotes are dropped. */
  public static List<String> parse(String line) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean any = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      // A backslash does not escape a quote here, unlike the IDE parser, which reads \" as a
      // literal quote.
      if (c == '"') {
        inQuotes = !inQuotes;
        any = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (any) result.add(current.toString());
        current.setLength(0);
        any = false;
      }
      else {
        current.append(c);
        any = true;
      }
    }
    if (any) result.add(current.toString());
    return result;
  }

  /** As parse; with keepQuotes the quote characters stay in the parameters. */
  public static List<String> parse(String line, boolean keepQuotes) {
    if (!keepQuotes) return parse(line);
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '"') inQuotes = !inQuotes;
      if (Character.isWhitespace(c) && !inQuotes) {
        if (current.length() > 0) result.add(current.toString());
        current.setLength(0);
      }
      else current.append(c);
    }
    if (current.length() > 0) result.add(current.toString());
    return result;
  }

  public static String join(List<String> parameters) {
    StringBuilder sb = new StringBuilder();
    for (String p : parameters) {
      if (sb.length() > 0) sb.append(' ');
      // Quote characters inside a parameter are copied unchanged, while the IDE joiner escapes
      // them.
      sb.append(p.isEmpty() || p.chars().anyMatch(Character::isWhitespace) ? '"' + p + '"' : p);
    }
    return sb.toString();
  }
}
