/*
 * Marks project templates belonging to this plugin's wizard.
 */
package com.jetbrains.bigdatatools.wizard

import com.intellij.platform.ProjectTemplate

interface BdIdeProjectTemplate : ProjectTemplate
