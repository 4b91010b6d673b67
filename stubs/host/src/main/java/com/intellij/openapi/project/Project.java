// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface Project extends UserDataHolder, Disposable {
  String getName();

  String getBasePath();

  boolean isDisposed();

  boolean isDefault();

  boolean isOpen();

  <T> T getService(Class<T> serviceClass);

  MessageBus getMessageBus();
}
