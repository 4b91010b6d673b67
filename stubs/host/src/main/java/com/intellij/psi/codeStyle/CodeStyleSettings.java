// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.codeStyle;

/** A shape: the code style of a project (the host formats no code). */
public class CodeStyleSettings {
}
