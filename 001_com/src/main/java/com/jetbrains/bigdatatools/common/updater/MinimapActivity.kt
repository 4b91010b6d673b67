/*
 * On project open, switches on the minimap registry flag if it is off and refreshes open editors
 * so the minimap appears; an already-on flag is left alone.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.ide.minimap.MinimapService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry

private class MinimapActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    if (!Registry.`is`("editor.minimap.enabled")) {
      Registry.get("editor.minimap.enabled").setValue(true)
      MinimapService.getInstance().updateAllEditors()
    }
  }
}
