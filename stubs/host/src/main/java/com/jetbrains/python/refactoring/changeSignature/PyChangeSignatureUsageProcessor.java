// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.refactoring.changeSignature;

import com.intellij.refactoring.changeSignature.ChangeInfo;
import com.intellij.refactoring.changeSignature.ChangeSignatureUsageProcessor;
import com.intellij.usageView.UsageInfo;

/** The host has no Python index, so a Python function's usages outside what plug-ins find are none. */
public class PyChangeSignatureUsageProcessor implements ChangeSignatureUsageProcessor {
  @Override
  public UsageInfo[] findUsages(ChangeInfo info) {
    return UsageInfo.EMPTY_ARRAY;
  }
}
