// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import java.awt.Component;

/** Data of a component: asked from it and its parents, whichever is a DataProvider or has one registered. */
public class DataManager {
  private static final DataManager ourInstance = new DataManager();
  private static final String PROVIDER_KEY = "DataManager.provider";

  public static DataManager getInstance() {
    return ourInstance;
  }

  public static void registerDataProvider(JComponent component, DataProvider provider) {
    component.putClientProperty(PROVIDER_KEY, provider);
  }

  /** The provider registered for the component, or null. */
  public static DataProvider getDataProvider(JComponent component) {
    return component.getClientProperty(PROVIDER_KEY) instanceof DataProvider provider ? provider : null;
  }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        Object data = null;
        if (c instanceof DataProvider) data = ((DataProvider)c).getData(dataId);
        if (data == null && c instanceof JComponent && ((JComponent)c).getClientProperty(PROVIDER_KEY) instanceof DataProvider provider) {
          data = provider.getData(dataId);
        }
        if (data != null) return data;
      }
      return null;
    };
  }
}
