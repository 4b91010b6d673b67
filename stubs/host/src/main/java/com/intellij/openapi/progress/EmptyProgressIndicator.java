// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class EmptyProgressIndicator extends ProgressIndicatorBase {
}
