// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.openapi.projectRoots.Sdk;

/** The Python interpreter (SDK) of a module's Python facet. */
public class PythonFacetConfiguration implements FacetConfiguration {
  private volatile Sdk sdk;

  public Sdk getSdk() {
    return sdk;
  }

  public void setSdk(Sdk sdk) {
    this.sdk = sdk;
  }
}
