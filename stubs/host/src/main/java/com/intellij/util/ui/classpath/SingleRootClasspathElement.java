// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.util.ui.classpath;

import java.util.Objects;

/** One classpath entry of a driver, by URL. */
public class SingleRootClasspathElement {
  private final String myUrl;

  public SingleRootClasspathElement(String url) {
    myUrl = url;
  }

  public String getUrl() {
    return myUrl;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SingleRootClasspathElement e && Objects.equals(e.myUrl, myUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myUrl);
  }
}
