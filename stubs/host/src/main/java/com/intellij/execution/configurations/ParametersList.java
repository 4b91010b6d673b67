// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.util.execution.ParametersListUtil;

import java.util.List;

public final class ParametersList {
  public static String[] parse(String string) {
    return ParametersListUtil.parse(string).toArray(new String[0]);
  }

  public static String join(List<String> parameters) {
    return ParametersListUtil.join(parameters);
  }
}
