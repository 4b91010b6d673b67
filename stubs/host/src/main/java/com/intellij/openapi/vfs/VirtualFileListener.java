// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import java.util.EventListener;

public interface VirtualFileListener extends EventListener {
}
