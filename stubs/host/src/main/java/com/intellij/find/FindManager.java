// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A null project gets one shared manager here, while the platform takes the manager as a service
 * of the project.
 */
public class FindManager {
  private static final Map<Project, FindManager> INSTANCES = new WeakHashMap<>();
  private static final FindManager NO_PROJECT = new FindManager();
  private final FindModel findInFileModel = new FindModel();

  public static synchronized FindManager getInstance(Project project) {
    if (project == null) return NO_PROJECT;
    return INSTANCES.computeIfAbsent(project, p -> new FindManager());
  }

  public FindModel getFindInFileModel() {
    return findInFileModel;
  }

  /** Finds the model's text in text from offset on, honouring case, whole words and regular expressions. */
  public FindResult findString(CharSequence text, int offset, FindModel model) {
    String toFind = model.getStringToFind();
    if (toFind == null || toFind.isEmpty()) return new FindResult(-1, -1);
    Pattern pattern;
    if (model.isRegularExpressions()) {
      pattern = model.compileRegExp();
      if (pattern == null) return new FindResult(-1, -1);
    }
    else {
      String quoted = Pattern.quote(toFind);
      pattern = Pattern.compile(model.isWholeWordsOnly() ? "(?<![\\w])" + quoted + "(?![\\w])" : quoted,
                                model.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
    Matcher matcher = pattern.matcher(text);
    // Searches only forward from offset, while the platform's findString also searches backward
    // when the model's direction says so.
    return matcher.find(offset) ? new FindResult(matcher.start(), matcher.end()) : new FindResult(-1, -1);
  }
}
