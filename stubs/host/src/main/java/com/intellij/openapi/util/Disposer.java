// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** A tree of disposables: disposing a parent disposes its children first, newest first. */
public final class Disposer {
  private static final Logger LOG = Logger.getInstance(Disposer.class);
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Set<Disposable> disposed = Collections.newSetFromMap(new WeakHashMap<>());
  private static final Set<Disposable> disposing = Collections.newSetFromMap(new IdentityHashMap<>());

  private Disposer() {
  }

  public static Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static Disposable newDisposable(String debugName) {
    return new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
  }

  public static Disposable newDisposable(Disposable parent, String debugName) {
    Disposable result = newDisposable(debugName);
    register(parent, result);
    return result;
  }

  public static void register(Disposable parent, Disposable child) {
    if (parent == child) throw new IllegalArgumentException("Cannot register to itself: " + child);
    boolean parentGone;
    synchronized (Disposer.class) {
      parentGone = isDisposedOrDisposing(parent);
      if (!parentGone) {
        Disposable old = parents.remove(child);
        if (old != null) {
          List<Disposable> list = children.get(old);
          if (list != null) list.remove(child);
        }
        parents.put(child, parent);
        children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
      }
    }
    // When the parent is already disposed or being disposed, this stub disposes the child at once
    // instead of registering it; the real Disposer throws in that case.
    if (parentGone) {
      dispose(child);
    }
  }

  public static boolean isDisposed(Disposable disposable) {
    synchronized (Disposer.class) {
      return disposed.contains(disposable);
    }
  }

  public static boolean isDisposing(Disposable disposable) {
    synchronized (Disposer.class) {
      return disposing.contains(disposable);
    }
  }

  private static boolean isDisposedOrDisposing(Disposable d) {
    return disposed.contains(d) || disposing.contains(d);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> kids;
    synchronized (Disposer.class) {
      if (isDisposedOrDisposing(disposable)) return;
      disposing.add(disposable);
      List<Disposable> list = children.remove(disposable);
      kids = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
    try {
      for (int i = kids.size() - 1; i >= 0; i--) {
        dispose(kids.get(i));
      }
      try {
        disposable.dispose();
      }
      catch (Throwable t) {
        LOG.error("Failed to dispose " + disposable, t);
      }
    }
    finally {
      synchronized (Disposer.class) {
        disposing.remove(disposable);
        disposed.add(disposable);
        Disposable parent = parents.remove(disposable);
        if (parent != null) {
          List<Disposable> list = children.get(parent);
          if (list != null) list.remove(disposable);
        }
      }
    }
  }
}
