/*
 * Shows two modal Google Cloud pickers on the Swing thread. One picks a signed-in SDK account and
 * the other picks a cloud project; each returns the selection on OK and null on cancel. The
 * account picker first shows the cached user list, then reloads it through refreshAccounts.
 * refreshAccounts shares a loading flag with the dialog, and that flag swaps a spinner for the
 * combo box. Adding an account reloads the list and then runs the caller's callback on the Swing
 * thread.
 */
package com.jetbrains.bigdatatools.gcloud.utils

import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils as NotificationUtils
import com.jetbrains.bigdatatools.common.util.executeNotOnEdt
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UI
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthManager
import com.jetbrains.bigdatatools.gcloud.sdk.model.CloudSdkUser
import javax.swing.SwingUtilities
import com.google.api.services.cloudresourcemanager.model.Project as GoogleProject

object GcloudUiComponents {
  fun showAndGetAccount(project: Project?, updateCallback: () -> Unit) = invokeAndWaitSwing {
    val builder = DialogBuilder(project)

    // Starts false so the spinner shows until a refresh ends; both refreshAccounts and the
    // add-account link toggle it.
    val isAccountListLoaded = AtomicBooleanProperty(false)


    // Fills the combo right away from the cache, before any reload replaces it.
    val initUsers = GcloudAuthManager.getInstance().getCachedUsers()

    val input = ComboBox(initUsers.toTypedArray()).apply {
      renderer = CustomListCellRenderer { it.account }
    }

    val addAccount = ActionLink(GcloudMessagesBundle.message("account.add.action")) {
      try {
        isAccountListLoaded.set(false)
        GcloudAuthManager.getInstance().addAccount(project)
        refreshAccounts(isAccountListLoaded, input)

        GcloudAuthManager.getInstance().getActiveUser()?.apply {
          input.setItem(this)
        }
      }
      catch (t: Throwable) {
        NotificationUtils.showExceptionMessage(project, t)
      }
      finally {
        isAccountListLoaded.set(true)
        // The callback is queued with invokeLater, so it runs after this click handler returns,
        // whether adding succeeded or failed.
        SwingUtilities.invokeLater {
          updateCallback()
        }
      }
    }

    refreshAccounts(isAccountListLoaded, input)

    builder.apply {
      addOkAction()
      addCancelAction()

      setTitle(GcloudMessagesBundle.message("account.select.dialog.title"))
      setNorthPanel(panel {
        row(GcloudMessagesBundle.message("account.label")) {
          icon(AnimatedIcon.Default()).visibleIf(isAccountListLoaded.not())
          cell(input).visibleIf(isAccountListLoaded)

        }
        row { cell(addAccount) }
      })
    }

    // The safe cast also yields null when OK is pressed with nothing selected.
    if (builder.showAndGet()) {
      input.selectedItem as? CloudSdkUser
    }
    else {
      null
    }
  }

  fun showAndGetGoogleProject(
    project: Project?,
    projects: Array<GoogleProject>,
  ) = invokeAndWaitSwing {

    val builder = DialogBuilder(project)

    val input = ComboBox(projects).apply {
      renderer = CustomListCellRenderer { "${it.name}: ${it.projectId}" }
    }

    // An empty array leaves the selection null, so OK then returns null.
    input.selectedItem = projects.firstOrNull()

    builder.apply {
      addOkAction()
      addCancelAction()

      setTitle(GcloudMessagesBundle.message("project.select.dialog.title"))
      setNorthPanel(UI.PanelFactory.panel(input).withLabel(GcloudMessagesBundle.message("project.label")).createPanel())
    }

    val isOk = builder.showAndGet()


    if (isOk) {
      input.selectedItem as? GoogleProject
    }
    else {
      null
    }
  }

  private fun refreshAccounts(
    isAccountListLoaded: AtomicBooleanProperty,
    input: ComboBox<CloudSdkUser>,
  ) = executeNotOnEdt {
    try {
      isAccountListLoaded.set(false)
      GcloudAuthManager.getInstance().refreshUserList()
      val newUsers = GcloudAuthManager.getInstance().getCachedUsers()
      val activeUser = GcloudAuthManager.getInstance().getActiveUser()
      invokeAndWaitSwing {
        // List equality is element-wise and order-sensitive. For example, combo [a, b] and new
        // users [a, b] skip the rebuild, but [b, a] clears and refills the combo.
        if (newUsers != input.getItems()) {
          input.removeAllItems()
          newUsers.forEach(input::addItem)
        }
        // Selects the active user after any rebuild; a null active user is passed through as is.
        input.setItem(activeUser)
      }
    }
    catch (t: Throwable) {
      // Emptying the combo on failure leaves no stale account to choose; the error is shown with
      // no project context.
      invokeAndWaitSwing {
        input.removeAllItems()
        NotificationUtils.showExceptionMessage(null, t)
      }
    }
    finally {
      // Ends loading in every case, so the combo box reappears even after an error.
      isAccountListLoaded.set(true)
    }
  }

  /**
   * Collects entries by index; getItemAt may return null, hence the nullable element type.
   */
  private fun ComboBox<CloudSdkUser>.getItems(): List<CloudSdkUser?> {
    return (0 until this.getItemCount()).map { this.getItemAt(it) }
  }
}
