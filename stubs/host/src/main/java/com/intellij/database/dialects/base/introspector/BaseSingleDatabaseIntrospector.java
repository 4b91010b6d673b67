// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dialects.base.introspector;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.layoutedQueries.DBTransaction;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** An introspector of a data source with one database: the database, then its schemas, then each schema's objects. */
public abstract class BaseSingleDatabaseIntrospector<R extends BasicRoot, S extends BasicSchema> extends BaseNativeIntrospector<R> {
  protected BaseSingleDatabaseIntrospector(Nature nature, Dbms dbms, Project project, ModelFactory modelFactory) {
    super(nature, dbms, project, modelFactory);
  }

  @Override
  @SuppressWarnings("unchecked")
  public BasicElement introspect(DatabaseConnectionCore connection) {
    setDbConnection(connection);
    DBTransaction tran = new DBTransaction();
    handleErrors("Introspect database " + getCurrentDatabase(), () -> createDatabaseRetriever(tran, getRoot()).process());
    introspectNamespacesInTran(tran);
    List<S> schemas = new ArrayList<>();
    inModel(root -> {
      for (BasicElement schema : root.getSchemas().toList()) {
        schemas.add((S)schema);
      }
    });
    introspectSchemasAuto(tran, schemas, true);
    return getRoot();
  }

  protected void introspectNamespacesInTran(DBTransaction tran) {
    retrieveAndApplySchemas();
  }

  protected void retrieveAndApplySchemas() {
  }

  protected void introspectSchemasAuto(DBTransaction tran, List<S> schemas, boolean whole) {
    for (S schema : schemas) {
      createSchemaRetriever(tran, schema).process();
    }
  }

  protected abstract AbstractDatabaseRetriever createDatabaseRetriever(DBTransaction transaction, R database);

  protected abstract AbstractSchemaRetriever createSchemaRetriever(DBTransaction transaction, S schema);

  protected String getCurrentDatabase() {
    return "";
  }
}
