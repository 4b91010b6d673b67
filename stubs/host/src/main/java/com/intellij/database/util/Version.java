// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.util;

/** A database server version. */
public record Version(int major, int minor) {
}
