// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.concurrency;

public interface InvokerSupplier {
  Invoker getInvoker();
}
