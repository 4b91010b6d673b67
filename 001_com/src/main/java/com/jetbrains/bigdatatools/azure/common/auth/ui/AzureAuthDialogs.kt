/*
 * Shows modal dialogs that let the user pick an Azure authentication method, a subscription or a
 * storage account, and builds the device-code login prompt. Each picker runs on the Swing thread
 * through invokeAndWaitSwing and returns the chosen item, or null when the dialog is cancelled.
 * The device-code dialog is built on the UI thread but returned without being shown, so the caller
 * decides when to show and close it.
 */
package com.jetbrains.bigdatatools.azure.common.auth.ui

import com.azure.identity.DeviceCodeInfo
import com.azure.resourcemanager.storage.models.StorageAccount
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UI
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing
import com.microsoft.azure.toolkit.lib.auth.AuthConfiguration
import com.microsoft.azure.toolkit.lib.auth.AuthType
import com.microsoft.azure.toolkit.lib.common.model.Subscription
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import javax.swing.text.DefaultCaret

object AzureAuthDialogs {
  /**
   * OAUTH2 gets a label from the message bundle; every other type keeps its own label.
   */
  private fun getAuthTypeLabel(authType: AuthType): String = when (authType) {
    AuthType.OAUTH2 -> AzureMessagesBundle.message("auth.select.dialog.oauth.label")
    else -> authType.label
  }

  /**
   * Types without a bundle comment get an empty comment under their radio button.
   */
  private fun getAuthTypeComment(authType: AuthType): String = when (authType) {
    AuthType.OAUTH2 -> AzureMessagesBundle.message("auth.select.dialog.oauth.comment")
    AuthType.AZURE_CLI -> AzureMessagesBundle.message("auth.select.dialog.cli.comment")
    AuthType.DEVICE_CODE -> AzureMessagesBundle.message("auth.select.dialog.device.code.comment")
    else -> ""
  }

  fun showAndGetAuthType(project: Project?, authTypes: Array<AuthType>): AuthType? {
    return invokeAndWaitSwing {

      // Starts as OAUTH2 even when that type is missing from authTypes or disabled, so pressing OK
      // without touching the group returns OAUTH2.
      var selectedAuthType = AuthType.OAUTH2
      val dialogPanel = panel {
        buttonsGroup {
          authTypes.forEach { authType ->
            var error: String? = null
            // Availability is probed per type with a fresh configuration whose device-code
            // consumer does nothing; any Throwable marks the type unavailable, and its message
            // replaces the usual comment under that button.
            val available = try {
              val configuration = AuthConfiguration(authType)
              configuration.setDeviceCodeConsumer { }
              authType.checkAvailable(configuration)
            }
            catch (t: Throwable) {
              error = t.localizedMessage
              false
            }
            // The row, and so its radio button, is disabled when the probe failed or returned
            // false.
            row {
              radioButton(getAuthTypeLabel(authType), authType)
                .onChanged { selectedAuthType = authType }
                .comment(error ?: getAuthTypeComment(authType))
            }.enabled(available)
          }
        }.bind(MutableProperty({ selectedAuthType }, { selectedAuthType = it }), AuthType::class.java)
      }
      val dialog = DialogBuilder(project)
      dialog.addOkAction()
      dialog.addCancelAction()
      dialog.setTitle(AzureMessagesBundle.message("auth.select.dialog.title"))
      dialog.setNorthPanel(dialogPanel)
      // showAndGet is true only when the dialog closes through OK.
      if (dialog.showAndGet()) selectedAuthType else null
    }
  }

  fun showAndGetSubscription(project: Project?, subscriptions: List<Subscription>): Subscription? {
    return invokeAndWaitSwing {
      val input = AzureAuthComponents.createSubscriptionsCombobox(subscriptions)

      val dialog = DialogBuilder(project)
      dialog.addOkAction()
      dialog.addCancelAction()
      dialog.setTitle(AzureMessagesBundle.message("subscription.select.dialog.title"))
      dialog.setNorthPanel(UI.PanelFactory.panel(input).withLabel(AzureMessagesBundle.message("subscription.field.label")).createPanel())
      // The safe cast yields null when nothing of type Subscription is selected, for example with
      // an empty list.
      if (dialog.showAndGet()) input.selectedItem as? Subscription else null
    }
  }

  fun showAndGetStorage(project: Project?, storages: List<StorageAccount>): StorageAccount? {
    return invokeAndWaitSwing {
      val input = AzureAuthComponents.createStorageCombobox(storages)

      val dialog = DialogBuilder(project)
      dialog.addOkAction()
      dialog.addCancelAction()
      dialog.setTitle(AzureMessagesBundle.message("storage.accounts.select.dialog.title"))
      dialog.setNorthPanel(UI.PanelFactory.panel(input).withLabel(AzureMessagesBundle.message("storage.account.field.label")).createPanel())
      // As with subscriptions, a non-StorageAccount selection gives null even after OK.
      if (dialog.showAndGet()) input.selectedItem as? StorageAccount else null
    }
  }

  fun showDeviceCode(project: Project?, deviceCode: DeviceCodeInfo): DialogBuilder {
    return invokeAndWaitIfNeeded {
      val url = deviceCode.verificationUrl
      val message = deviceCode.message
      // Each occurrence of the verification URL inside the message is wrapped in an anchor whose
      // href and text are both that URL; if the message lacks the URL, it stays unchanged.
      val messageWithHttpLink = message.replace(url, "<a href=\"%s\">%s</a>".format(url, url))
      val footer = AzureMessagesBundle.message("auth.device.code.dialog.message")
      val dialog = DialogBuilder(project)
      dialog.addOkAction()
      dialog.addCancelAction()
      // OK copies the user code to the system clipboard first and then opens the verification URL
      // in the browser.
      dialog.setOkOperation {
        val selection = StringSelection(deviceCode.userCode)
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        clipboard.setContents(selection, selection)
        BrowserUtil.browse(deviceCode.verificationUrl)
      }
      dialog.setTitle(AzureMessagesBundle.message("auth.device.code.dialog.title"))

      dialog.setNorthPanel(panel {
        row {
          // The text component is made focusable, and its caret is set to update only for changes
          // made on the EDT.
          text(messageWithHttpLink).component.apply {
            ((caret as DefaultCaret).updatePolicy) = DefaultCaret.UPDATE_WHEN_ON_EDT
            isFocusable = true
          }
        }
        row { comment(footer) }
      })
      // The OK button is relabelled to match the copy-and-open operation set above.
      dialog.okAction.text = AzureMessagesBundle.message("auth.device.code.dialog.copy.and.open.action.title")
      dialog
    }
  }
}
