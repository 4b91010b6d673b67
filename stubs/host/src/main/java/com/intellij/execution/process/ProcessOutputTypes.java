// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** The output streams a process handler reports text from. */
public final class ProcessOutputTypes {
  public static final Key<Object> STDOUT = Key.create("stdout");
  public static final Key<Object> STDERR = Key.create("stderr");
  public static final Key<Object> SYSTEM = Key.create("system");
}
