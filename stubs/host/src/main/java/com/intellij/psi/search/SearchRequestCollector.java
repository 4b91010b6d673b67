// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.search;

/** Collects the further searches a query asks for; the stand-in runs none. */
public class SearchRequestCollector {
}
