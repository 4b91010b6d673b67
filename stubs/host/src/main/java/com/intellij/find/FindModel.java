// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FindModel {
  public interface FindModelObserver {
    void findModelChanged(FindModel findModel);
  }

  private final List<FindModelObserver> observers = new CopyOnWriteArrayList<>();
  private String stringToFind = "";
  private boolean caseSensitive;
  private boolean regularExpressions;
  private boolean wholeWordsOnly;
  private boolean multiline;

  public void addObserver(FindModelObserver observer) {
    observers.add(observer);
  }

  /**
   * Copies just these five settings; the platform's FindModel also copies direction, scope,
   * replace text and more.
   */
  public void copyFrom(FindModel model) {
    stringToFind = model.stringToFind;
    caseSensitive = model.caseSensitive;
    regularExpressions = model.regularExpressions;
    wholeWordsOnly = model.wholeWordsOnly;
    multiline = model.multiline;
    changed();
  }

  public String getStringToFind() {
    return stringToFind;
  }

  public void setStringToFind(String value) {
    if (Objects.equals(stringToFind, value)) return;
    stringToFind = value;
    changed();
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(boolean value) {
    if (caseSensitive == value) return;
    caseSensitive = value;
    changed();
  }

  public boolean isRegularExpressions() {
    return regularExpressions;
  }

  public void setRegularExpressions(boolean value) {
    if (regularExpressions == value) return;
    regularExpressions = value;
    changed();
  }

  public boolean isWholeWordsOnly() {
    return wholeWordsOnly;
  }

  public void setWholeWordsOnly(boolean value) {
    if (wholeWordsOnly == value) return;
    wholeWordsOnly = value;
    changed();
  }

  public boolean isMultiline() {
    return multiline;
  }

  public void setMultiline(boolean value) {
    if (multiline == value) return;
    multiline = value;
    changed();
  }

  /** The pattern of a regular-expression search; null if the text is not a valid expression. */
  public Pattern compileRegExp() {
    try {
      return Pattern.compile(stringToFind, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
    catch (PatternSyntaxException e) {
      return null;
    }
  }

  private void changed() {
    for (FindModelObserver observer : observers) observer.findModelChanged(this);
  }
}
