// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Url {
  private final String external;

  Url(String external) {
    this.external = external;
  }

  /** The URL with the parameters added to its query, encoded. */
  public Url addParameters(Map<String, String> parameters) {
    StringBuilder result = new StringBuilder(external);
    for (Map.Entry<String, String> parameter : parameters.entrySet()) {
      result.append(result.indexOf("?") < 0 ? '?' : '&')
        .append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
        .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
    }
    return new Url(result.toString());
  }

  public String toExternalForm() {
    return external;
  }

  @Override
  public String toString() {
    return external;
  }
}
