// Stand-in for the IDE host, written from this project's calls.
package com.intellij.facet;

import com.intellij.openapi.project.Project;

public final class ProjectFacetManager {
  private static final ProjectFacetManager ourInstance = new ProjectFacetManager();

  public static ProjectFacetManager getInstance(Project project) {
    return ourInstance;
  }

  public <C extends FacetConfiguration> C createDefaultConfiguration(FacetType<?, C> facetType) {
    return facetType.createDefaultConfiguration();
  }
}
