// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
