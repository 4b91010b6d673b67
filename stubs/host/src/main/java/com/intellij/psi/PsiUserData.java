// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The user data of PSI elements (plain and copyable), kept beside the elements while they live. */
final class PsiUserData {
  private static final Map<PsiElement, Map<Key<?>, Object>> PLAIN = new WeakHashMap<>();
  private static final Map<PsiElement, Map<Key<?>, Object>> COPYABLE = new WeakHashMap<>();

  private PsiUserData() {
  }

  @SuppressWarnings("unchecked")
  static synchronized <T> T get(boolean copyable, PsiElement element, Key<T> key) {
    Map<Key<?>, Object> data = (copyable ? COPYABLE : PLAIN).get(element);
    return data == null ? null : (T)data.get(key);
  }

  static synchronized <T> void put(boolean copyable, PsiElement element, Key<T> key, T value) {
    Map<PsiElement, Map<Key<?>, Object>> store = copyable ? COPYABLE : PLAIN;
    if (value == null) {
      Map<Key<?>, Object> data = store.get(element);
      if (data != null) data.remove(key);
    }
    else {
      store.computeIfAbsent(element, e -> new HashMap<>()).put(key, value);
    }
  }
}
