package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.settings.RfsConnectionTestingBase

/**
 * Test Connection of the Zeppelin page: a test driver logs in with the entered settings and lists the notes.
 */
class ZeppelinTestingBase(project: Project, settingsCustomizer: ZeppelinSettingsCustomizer?)
  : RfsConnectionTestingBase<ZeppelinConnectionData>(project, settingsCustomizer)
