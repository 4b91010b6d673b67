// Stand-in for the IDE host, written from this project's calls.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.usageView.UsageInfo;

/** Finds the usages a signature change must update (extension point com.intellij.refactoring.changeSignatureUsageProcessor). */
public interface ChangeSignatureUsageProcessor {
  ExtensionPointName<ChangeSignatureUsageProcessor> EP_NAME = ExtensionPointName.create("com.intellij.refactoring.changeSignatureUsageProcessor");

  UsageInfo[] findUsages(ChangeInfo info);
}
