// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.layoutedQueries;

/** One introspection pass over an open connection. */
public class DBTransaction {
}
