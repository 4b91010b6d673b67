// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog;

import java.util.LinkedHashMap;
import java.util.Map;

/** Fields of a usage event; the stand-in only keeps them. */
public class FeatureUsageData {
  private final Map<String, Object> myData = new LinkedHashMap<>();

  public FeatureUsageData addData(String key, String value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, boolean value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, java.util.List<String> value) {
    myData.put(key, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FeatureUsageData && myData.equals(((FeatureUsageData)o).myData);
  }

  @Override
  public int hashCode() {
    return myData.hashCode();
  }

  public Map<String, Object> build() {
    return myData;
  }
}
