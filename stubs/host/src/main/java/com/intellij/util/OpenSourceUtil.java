// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.pom.Navigatable;

/** Navigates to what the context offers under NAVIGATABLE_ARRAY. */
public final class OpenSourceUtil {
  private OpenSourceUtil() {
  }

  public static void openSourcesFrom(DataContext context, boolean requestFocus) {
    Navigatable[] navigatables = CommonDataKeys.NAVIGATABLE_ARRAY.getData(context);
    if (navigatables == null) return;
    for (Navigatable navigatable : navigatables) {
      if (navigatable.canNavigate()) navigatable.navigate(requestFocus);
    }
  }
}
