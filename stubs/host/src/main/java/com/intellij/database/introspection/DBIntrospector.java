// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;

/** Reads a data source's model over a connection (extension point com.intellij.database.introspector makes them). */
public interface DBIntrospector {
  /** Reads the whole model over the connection and returns its root. */
  BasicElement introspect(DatabaseConnectionCore connection);

  interface Factory {
    boolean isSupported(Version version);

    DBIntrospector createIntrospector(Dbms dbms, Project project, ModelFactory modelFactory);

    int getVersion(ObjectKind kind);

    boolean isOutdatedCheckSupported(BasicElement element);
  }
}
