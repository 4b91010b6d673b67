// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> map = new HashMap<>();

  public Object get(Object key) { return map.get(key); }
  public void put(Object key, Object value) { map.put(key, value); }
}
