// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data sources of a project, kept in memory. */
public final class LocalDataSourceManager {
  private static final Map<Project, LocalDataSourceManager> ourManagers = new WeakHashMap<>();
  private final List<LocalDataSource> myDataSources = new CopyOnWriteArrayList<>();

  public static synchronized LocalDataSourceManager getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, p -> new LocalDataSourceManager());
  }

  public List<LocalDataSource> getDataSources() {
    return List.copyOf(myDataSources);
  }

  public void addDataSource(LocalDataSource dataSource) {
    myDataSources.add(dataSource);
  }

  public void removeDataSource(LocalDataSource dataSource) {
    myDataSources.remove(dataSource);
  }
}
