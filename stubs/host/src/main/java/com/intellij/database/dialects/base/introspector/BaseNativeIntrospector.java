// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.base.introspector;

import com.intellij.database.Dbms;
import com.intellij.database.layoutedQueries.DBTransaction;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.openapi.project.Project;

public abstract class BaseNativeIntrospector<R extends BasicElement> extends BaseIntrospector<R> {
  protected BaseNativeIntrospector(Nature nature, Dbms dbms, Project project, ModelFactory modelFactory) {
    super(nature, dbms, project, modelFactory);
  }

  /** Reads the database level of the model. */
  public abstract static class AbstractDatabaseRetriever {
    private final BasicElement myDatabase;

    protected AbstractDatabaseRetriever(BaseNativeIntrospector<?> introspector, DBTransaction transaction, BasicElement database) {
      myDatabase = database;
    }

    protected BasicElement getDatabase() {
      return myDatabase;
    }

    public abstract void process();
  }

  /** Reads the tables of one schema. */
  public abstract static class AbstractSchemaRetriever {
    private final BasicSchema mySchema;

    protected AbstractSchemaRetriever(BaseNativeIntrospector<?> introspector, DBTransaction transaction, BasicSchema schema) {
      mySchema = schema;
    }

    protected BasicSchema getSchema() {
      return mySchema;
    }

    public abstract void process();
  }
}
