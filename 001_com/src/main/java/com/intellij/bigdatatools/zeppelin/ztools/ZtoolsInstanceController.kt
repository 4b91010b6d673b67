/*
 * Watches one Zeppelin connection and, when its config enables the IntelliJ integration, checks
 * each Spark interpreter's ztools dependency against the plugin's own ztools version. It then
 * posts a notification offering either a required or a recommended update. Interpreter settings
 * come from the connection at construction and later through the listener;
 * applyInterpreterSettings recomputes both interpreter lists and replaces the single pending
 * notification. The notification's action runs updateDeps on a pooled thread, which makes sure the
 * ztools repository exists, rewrites the chosen interpreters' dependencies and asks the connection
 * to refresh. Versions are compared as integers built from "major.minor.patch".
 */
package com.intellij.bigdatatools.zeppelin.ztools

import com.intellij.bigdatatools.zeppelin.api.remote.ZeppelinNoRightsException
import com.intellij.bigdatatools.zeppelin.components.ZeppelinInstanceCachedConnection
import com.intellij.bigdatatools.zeppelin.components.connections.ZeppelinConnectionListener
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.bigdatatools.zeppelin.ztools.ui.interpreters.ZtoolsInterpreterSelectionDialog
import com.intellij.bigdatatools.zeppelin.ztools.utils.Ztools
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.io.File
import java.util.Locale

class ZtoolsInstanceController(
  val project: Project?,
  val cachedConnection: ZeppelinInstanceCachedConnection
) : Disposable {
  private val config = cachedConnection.config
  /**
   * Read once at construction, so a later change to the config flag has no effect on this
   * instance.
   */
  private val isEnabled = config.enableIntellijIntegration
  private val api = cachedConnection.api

  /**
   * Computed even when the integration is disabled, so construction itself may post a
   * not-supported notification; onConnected recomputes it once the server info may be known.
   */
  var isSupported: Boolean = isZeppelinVersionSupported()
    private set

  /**
   * Spark-group interpreters from the last applied settings; enabledInterpreters is the subset
   * whose ztools version is new enough.
   */
  private var supportedInterpreters: List<InterpreterSettings> = emptyList()

  var enabledInterpreters: List<InterpreterSettings> = emptyList()
    private set

  /**
   * Registered only by init when the integration is enabled, so updateInterpreterSettings needs no
   * isEnabled check of its own.
   */
  private val connectionListener = object : ZeppelinConnectionListener {
    override fun onConnected() {
      if (!isEnabled)
        return
      isSupported = isZeppelinVersionSupported()
    }

    override fun updateInterpreterSettings(interpreterSettings: List<InterpreterSettings>) {
      applyInterpreterSettings(interpreterSettings)
    }
  }

  /**
   * At most one offer is shown at a time: each new offer expires this one first, and dispose and a
   * cancelled selection dialog expire it too.
   */
  private var notification: Notification? = null;

  /**
   * This block comes after every property initializer, so notification is already null and
   * connectionListener exists when init registers the listener and may assign a notification;
   * placed earlier, the later initializers would overwrite those values.
   */
  init {
    init()
  }

  private fun offerToRecommendZtoolsServerUpdate(interpreterSettings: List<InterpreterSettings>) {
    notification?.expire()
    notification = createNotificationForInstallRecommendedUpdate(interpreterSettings)
    notification?.let { Notifications.Bus.notify(it, project) }
  }

  private fun init() {
    if (!isEnabled)
      return

    cachedConnection.addListener(connectionListener)
    // Applies the settings the connection already holds, so offers appear without waiting for the
    // next update event.
    applyInterpreterSettings(cachedConnection.interpreterSettings)
  }

  override fun dispose() {
    cachedConnection.removeListener(connectionListener)
    notification?.expire()
  }

  /**
   * Synchronized so the two lists and the notification are replaced together when updates overlap.
   */
  @Synchronized
  private fun applyInterpreterSettings(interpreterSettings: List<InterpreterSettings>) {
    this.supportedInterpreters = interpreterSettings.filter { isInterpreterSupported(it.group) }
    this.enabledInterpreters = supportedInterpreters.filter { hasRequiredZeppelinVersion(it) }
    // A Spark interpreter with no parsable ztools dependency also fails
    // hasRequiredZeppelinVersion, so it lands here and triggers the warning offer. Only when none
    // is too old is the recommended offer considered.
    val interpretersWithNotEnoughVersion = supportedInterpreters - enabledInterpreters
    if (interpretersWithNotEnoughVersion.isNotEmpty()) {
      offerToObligatoryZtoolsServerUpdate(interpretersWithNotEnoughVersion)
    }
    else {
      if (enabledInterpreters.isNotEmpty()) {
        // That offer may turn out null when nothing can be upgraded; the old notification is still
        // expired, so nothing is shown.
        offerToRecommendZtoolsServerUpdate(enabledInterpreters)
      }
    }
  }

  private fun tryAddZTools(interpreterSettings: InterpreterSettings) {
    // Every dependency whose coordinate starts with "org.jetbrains.ztools" is replaced by the
    // plugin's Ztools.deps, and distinct drops repeated entries.
    val newDeps = (
      interpreterSettings.dependencies.filterNot { it.groupArtifactVersion.startsWith("org.jetbrains.ztools") } + Ztools.deps)
      .distinct()
    val newInterpreter = interpreterSettings.copy(dependencies = newDeps)
    try {
      api.updateInterpreterSetting(newInterpreter)
      notifyInterpreterUpdated(newInterpreter)
    }
    catch (e: ZeppelinNoRightsException) {
      invokeLater {
        Messages.showWarningDialog(project, ZepMessagesBundle.message("ztools.update.interpreter.no.right.msg",
                                                                      interpreterSettings.name,
                                                                      e.message ?: e.javaClass.name),
                                   ZepMessagesBundle.message("no.rights.title"))
      }
    }
  }

  private fun isZeppelinVersionSupported(): Boolean {
    // Unknown server info yields false without a notification; a versionInt below 8 posts a
    // not-supported notification on every check.
    val zeppelinInfo = cachedConnection.zeppelinInfo ?: return false
    val isSupported = zeppelinInfo.versionInt >= 8
    if (!isSupported) {
      notifyNotSupported()
    }
    return isSupported
  }

  private fun offerToObligatoryZtoolsServerUpdate(interpreterSettings: List<InterpreterSettings>) {
    notification?.expire()
    notification = createNotificationForInstallObligatoryUpdate(interpreterSettings)
    notification?.let { Notifications.Bus.notify(it, project) }
  }

  private fun createNotificationForInstallObligatoryUpdate(interpreterSettings: List<InterpreterSettings>): Notification? {
    if (interpreterSettings.isEmpty()) return null
    val notification = Notification(
      ZepMessagesBundle.message("ztools.notification.group"),
      String.format(ZepMessagesBundle.message("ztools.notification.require.title"), config.nameWithAddress, Locale.US),
      ZepMessagesBundle.message("ztools.notification.require.msg"),
      NotificationType.WARNING)

    // With one interpreter, the action title names it; otherwise a generic plural title is used.
    val actionTitle = if (interpreterSettings.size == 1)
      String.format(ZepMessagesBundle.message("ztools.notification.action.require.single"),
                    Ztools.version, interpreterSettings.first().name)
    else
      String.format(ZepMessagesBundle.message("ztools.notification.action.require.many"),
                    Ztools.version, Locale.US)

    addAddDepsActionToNotification(notification, interpreterSettings, actionTitle)
    return notification
  }

  /**
   * Shown only if at least one interpreter can be upgraded, yet the title and the action use the
   * whole list passed in.
   */
  private fun createNotificationForInstallRecommendedUpdate(interpreterSettings: List<InterpreterSettings>): Notification? {
    val interpretersForUpgrade = interpreterSettings.filter { canBeUpgraded(it) }
    if (interpretersForUpgrade.isEmpty()) return null
    val notification = Notification(
      ZepMessagesBundle.message("ztools.notification.group"),
      String.format(ZepMessagesBundle.message("ztools.notification.recommended.title"), config.nameWithAddress, Locale.US),
      String.format(ZepMessagesBundle.message("ztools.notification.recommended.msg"), Ztools.version, Locale.US),
      NotificationType.INFORMATION)
    val actionTitle = if (interpreterSettings.size == 1)
      String.format(ZepMessagesBundle.message("ztools.notification.action.recommended.single"),
                    Ztools.version, interpreterSettings.first().name)
    else
      String.format(ZepMessagesBundle.message("ztools.notification.action.recommended.many"),
                    Ztools.version)
    addAddDepsActionToNotification(notification, interpreterSettings, actionTitle)
    return notification
  }

  private fun addAddDepsActionToNotification(notification: Notification,
                                             interpreterSettings: List<InterpreterSettings>,
                                             actionTitle: String) {
    // The action expires the notification in finally even if updateDeps throws. Because updateDeps
    // only schedules background work, the notification disappears before that work finishes.
    val addDepsAction = object : DumbAwareAction(actionTitle) {
      override fun actionPerformed(e: AnActionEvent) {
        try {
          updateDeps(interpreterSettings)
        }
        finally {
          notification.expire()
        }
      }
    }
    notification.addAction(addDepsAction)
  }

  private fun notifyInterpreterUpdated(interpreterSettings: InterpreterSettings) {
    val title = config.nameWithAddress
    val message = String.format(
      ZepMessagesBundle.message("ztools.notification.interpreter.updated"), interpreterSettings.name)
    notify(title, message)
  }

  private fun notifyNotSupported() {
    val title = config.nameWithAddress
    val message = ZepMessagesBundle.message("ztools.notification.version.not.supported")
    notify(title, message)
  }

  private fun notify(title: String, message: String) {
    // Uses the "Zeppelin" group, unlike the offers, which use the ztools group from the bundle.
    Notifications.Bus.notify(Notification("Zeppelin",
                                          title,
                                          message,
                                          NotificationType.INFORMATION), project)
  }

  private fun showInterpreterSelectDialog(interpreterSettings: List<InterpreterSettings>) {
    // Runs the dialog on the UI thread and blocks the calling pooled thread until it closes.
    // Cancelling expires the offer and yields an empty list, so nothing is updated.
    invokeAndWaitIfNeeded {
      val dialog = ZtoolsInterpreterSelectionDialog(interpreterSettings, this@ZtoolsInstanceController.project)
      val res = dialog.showAndGet()
      if (!res) {
        notification?.expire()
        return@invokeAndWaitIfNeeded emptyList<InterpreterSettings>()
      }
      dialog.result
    }.forEach { tryAddZTools(it) }
  }

  /**
   * Returns true when a repository with the ztools URL already exists or was added. If listing
   * fails or adding is refused, it shows a warning and returns false, which stops updateDeps.
   */
  private fun addZeppelinRepoIfNeeded(): Boolean {
    val repositories = try {
      api.repositories
    }
    catch (e: Exception) {
      invokeLater {
        Messages.showWarningDialog(project, ZepMessagesBundle.message("ztools.notification.repository.update.list.no.right.msg"),
                                   ZepMessagesBundle.message("no.rights.title"))
      }
      return false
    }
    val addedYet = repositories.any { it.url == Ztools.repo.url }
    if (addedYet)
      return true

    return try {
      api.addRepository(Ztools.repo)
      true
    }
    catch (e: ZeppelinNoRightsException) {
      invokeLater {
        Messages.showWarningDialog(project, ZepMessagesBundle.message("ztools.notification.repository.update.no.rights"),
                                   ZepMessagesBundle.message("no.rights.title"))
      }
      false
    }
  }

  fun isInterpreterSupported(interpreterId: String): Boolean = interpreterId == "spark"

  private fun updateDeps(interpreterSettings: List<InterpreterSettings>) {
    // Remote calls and the blocking dialog keep this off the UI thread. The refresh runs after the
    // updates, even when the dialog was cancelled.
    executeOnPooledThread {
      val isSuccessAddRepo = addZeppelinRepoIfNeeded()
      if (!isSuccessAddRepo) return@executeOnPooledThread

      if (interpreterSettings.size == 1) {
        val interpreter = interpreterSettings.first()
        tryAddZTools(interpreter)
      }
      else {
        showInterpreterSelectDialog(interpreterSettings)
      }
      cachedConnection.refreshInterpretersSettingsAsync()
    }
  }

  companion object {
    fun hasRequiredZeppelinVersion(interpreterSettings: InterpreterSettings): Boolean {
      try {
        // The plugin's version comes from its first own dependency. For example, plugin 1.4.2
        // gives 10402, or 104 after dividing by 100; an interpreter with 1.4.0 gives 10400, also
        // 104, so it passes. Any parse failure makes the result false.
        val pluginZtoolsVersion = getIntVersion(Ztools.deps[0])
        val interpreterZtoolsVersion = getIntVersion(getZepDepsFromInterpreter(interpreterSettings) ?: return false)
        // Only the major and minor parts have to reach the plugin's version; the patch part is ignored.
        return interpreterZtoolsVersion / 100 >= pluginZtoolsVersion / 100
      }
      catch (t: Throwable) {
        return false
      }
    }

    fun canBeUpgraded(interpreterSettings: InterpreterSettings): Boolean {
      try {
        val pluginZtoolsVersion = getIntVersion(Ztools.deps[0])
        val interpreterZtoolsVersion = getIntVersion(getZepDepsFromInterpreter(interpreterSettings) ?: return false)
        // Unlike the check above, the patch counts here: 10400 < 10402, so 1.4.0 can be upgraded
        // to 1.4.2.
        return interpreterZtoolsVersion < pluginZtoolsVersion
      }
      catch (t: Throwable) {
        return false
      }
    }

    /**
     * Picks the first dependency that both names ztools-spark-all and has a version that parses.
     */
    private fun getZepDepsFromInterpreter(interpreterSettings: InterpreterSettings): ZepDependency? =
      interpreterSettings.dependencies.firstOrNull { isCorrectZtools(it) }

    private fun getIntVersion(zepDep: ZepDependency): Int =
      if (zepDep.isMaven)
        versionToInt(zepDep.version)
      else
        versionToInt(File(zepDep.groupArtifactVersion).nameWithoutExtension.removePrefix("ztools-spark-all-"))

    private fun isCorrectZtools(zepDep: ZepDependency) =
      zepDep.groupArtifactVersion.contains("ztools-spark-all") && try {
        getIntVersion(zepDep)
        true
      }
      catch (t: Throwable) {
        false
      }

    // "major.minor.patch" -> major * 10000 + minor * 100 + patch
    private fun versionToInt(version: String): Int {
      // Fewer than three parts, or non-numeric parts, throw; callers catch this. Parts after the
      // third are ignored.
      val parts = version.split(".")
      return parts[0].toInt() * 10000 + parts[1].toInt() * 100 + parts[2].toInt()
    }
  }
}
