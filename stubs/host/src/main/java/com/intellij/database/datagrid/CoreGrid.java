// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

public interface CoreGrid<Row, Column> extends Disposable, UserDataHolder {
}
