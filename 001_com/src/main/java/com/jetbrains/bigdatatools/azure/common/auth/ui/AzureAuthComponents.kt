/*
 * Builds combo boxes for choosing an Azure subscription or storage account, each preselecting the
 * first list entry.
 */
package com.jetbrains.bigdatatools.azure.common.auth.ui

import com.azure.resourcemanager.storage.models.StorageAccount
import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.microsoft.azure.toolkit.lib.common.model.Subscription

object AzureAuthComponents {
  fun createSubscriptionsCombobox(subscriptions: List<Subscription>): ComboBox<Subscription> {
    val box = ComboBox(subscriptions.toTypedArray())
    // Shows the name with the id in parentheses, e.g. "Dev (1234)", so subscriptions sharing a
    // name stay distinguishable.
    box.renderer = CustomListCellRenderer<Subscription> { item -> "${item.name} (${item.id})" }
    // With an empty list, firstOrNull gives null, so nothing is selected.
    box.selectedItem = subscriptions.firstOrNull()
    return box
  }

  fun createStorageCombobox(storageAccounts: List<StorageAccount>): ComboBox<StorageAccount> {
    val box = ComboBox(storageAccounts.toTypedArray())
    box.renderer = CustomListCellRenderer<StorageAccount> { item -> item.name() }
    box.selectedItem = storageAccounts.firstOrNull()
    return box
  }
}
