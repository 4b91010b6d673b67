// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search;

/** A scope of whole files (the project, its libraries); the stand-in has no index to fill one. */
public abstract class GlobalSearchScope extends SearchScope {
}
