// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
  private final ConcurrentHashMap<Key<?>, Object> userData = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<Key<?>, Object> copyableUserData = new ConcurrentHashMap<>();

  /** Values kept apart from the plain user data (the host copies no holder, so they are only kept). */
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    return (T)copyableUserData.get(key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    if (value == null) copyableUserData.remove(key);
    else copyableUserData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)userData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) userData.remove(key);
    else userData.put(key, value);
  }

  /** Keeps a value already there: returns the value the key holds afterwards. */
  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object old = userData.putIfAbsent(key, value);
    return old == null ? value : (T)old;
  }
}
