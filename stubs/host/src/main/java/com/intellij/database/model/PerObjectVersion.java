// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The model version of each object kind (0 until set). */
public class PerObjectVersion {
  private final Map<ObjectKind, Integer> myVersions = new ConcurrentHashMap<>();

  public int get(ObjectKind kind) {
    return myVersions.getOrDefault(kind, 0);
  }
}
