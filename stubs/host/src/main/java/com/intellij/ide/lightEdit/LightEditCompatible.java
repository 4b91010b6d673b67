// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.lightEdit;

public interface LightEditCompatible {
}
