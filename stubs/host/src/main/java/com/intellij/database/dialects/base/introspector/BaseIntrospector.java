// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.base.introspector;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.function.Consumer;

/** Holds the model root it fills and the connection it reads through; failures of a step are logged, not thrown. */
public abstract class BaseIntrospector<R extends BasicElement> implements DBIntrospector {
  public static class Nature {
  }

  public static final Nature DefaultNature = new Nature();
  private static final Logger LOG = Logger.getInstance(BaseIntrospector.class);

  private final Dbms myDbms;
  private final Project myProject;
  private final R myRoot;
  private DatabaseConnectionCore myConnection;

  @SuppressWarnings("unchecked")
  protected BaseIntrospector(Nature nature, Dbms dbms, Project project, ModelFactory modelFactory) {
    myDbms = dbms;
    myProject = project;
    myRoot = (R)modelFactory.createRoot(dbms);
  }

  protected DatabaseConnectionCore getDbConnection() {
    return myConnection;
  }

  protected void setDbConnection(DatabaseConnectionCore connection) {
    myConnection = connection;
  }

  protected R getRoot() {
    return myRoot;
  }

  protected void inModel(Consumer<R> action) {
    synchronized (myRoot) {
      action.accept(myRoot);
    }
  }

  protected void handleErrors(String step, Runnable action) {
    try {
      action.run();
    }
    catch (RuntimeException e) {
      LOG.warn(step + " failed", e);
    }
  }
}
