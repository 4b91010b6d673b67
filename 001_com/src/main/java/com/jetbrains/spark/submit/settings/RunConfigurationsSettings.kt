/*
 * Keeps an application-level, persisted set of run configuration block types that are visible, and
 * tells registered listeners when the set is edited. The platform saves this object itself through
 * getState and copies saved fields back into it through loadState. showBlock and hideBlock change
 * the set and then notify every listener, even when the block was already present or absent.
 */
package com.jetbrains.spark.submit.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import java.util.EnumSet

@State(
  name = "SparkSubmitSettings",
  storages = [Storage("SparkSubmitSettings.xml")]
)
class RunConfigurationsSettings : PersistentStateComponent<RunConfigurationsSettings> {

  companion object {
    /**
     * Fetched from the application's service container on each access rather than cached here.
     */
    val instance: RunConfigurationsSettings
      get() = ApplicationManager.getApplication().getService(RunConfigurationsSettings::class.java)
  }

  private val listeners = mutableListOf<SettingsChangeListener>()

  var visibleBlocks: EnumSet<RunConfigurationBlockType> = EnumSet.noneOf(RunConfigurationBlockType::class.java)

  override fun getState(): RunConfigurationsSettings {
    return this
  }

  override fun loadState(state: RunConfigurationsSettings) {
    // Copies loaded fields onto this existing instance so references callers already hold stay
    // valid; listeners are not notified.
    XmlSerializerUtil.copyBean(state, this)
  }

  fun addListener(listener: SettingsChangeListener): Boolean = listeners.add(listener)

  fun removeListener(listener: SettingsChangeListener): Boolean = listeners.remove(listener)

  fun getVisibleBlockNames(): List<String> = visibleBlocks.map { it.name }

  fun isBlockVisible(blockType: RunConfigurationBlockType): Boolean = visibleBlocks.contains(blockType)

  fun showBlock(blockType: RunConfigurationBlockType) {
    visibleBlocks.add(blockType)
    listeners.forEach { l -> l.visibleBlocksChanged() }
  }

  fun hideBlock(blockType: RunConfigurationBlockType) {
    visibleBlocks.remove(blockType)
    listeners.forEach { l -> l.visibleBlocksChanged() }
  }
}
