// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang;

/** The comments of a language, as registered in plugin.xml (lang.commenter); the stand-in editor has no comment action. */
public interface Commenter {
}
