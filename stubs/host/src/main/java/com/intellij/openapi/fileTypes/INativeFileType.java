// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

/** A file type the operating system opens, outside the IDE. */
public interface INativeFileType extends FileType {
}
