// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find;

import com.intellij.openapi.actionSystem.DataKey;

public interface SearchSession {
  DataKey<SearchSession> KEY = DataKey.create("search.replace.session");

  FindModel getFindModel();

  SearchReplaceComponent getComponent();

  boolean hasMatches();

  void searchForward();

  void searchBackward();

  void close();
}
