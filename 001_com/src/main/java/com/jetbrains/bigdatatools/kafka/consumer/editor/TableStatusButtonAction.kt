/*
 * Toggle action that shows or hides the table status component as the south component of the
 * output table panel. The choice is stored in application-level properties.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.bigdatatools.common.ui.removeSouthComponent
import com.jetbrains.bigdatatools.common.ui.setSouthComponent
import org.jetbrains.annotations.Nls
import javax.swing.Icon

class TableStatusButtonAction(
    private val owner: KafkaConsumerPanel,
    @Nls(capitalization = Nls.Capitalization.Title) text: String?,
    icon: Icon?,
) : DumbAwareToggleAction(text, null, icon) {
    /**
     * The action counts as selected only when the status is initialized and its component is
     * attached to a parent, so the toggle reflects what is on screen.
     */
    override fun isSelected(e: AnActionEvent): Boolean =
        owner.outputTableStatusDelegate.isInitialized() && owner.outputTableStatus.component.parent != null

    /**
     * Updates run on a background thread, and isSelected only reads the owner's state.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        if (state)
            owner.outputTablePanel.setSouthComponent(owner.outputTableStatus.component)
        else
            owner.outputTablePanel.removeSouthComponent()

        // The choice is saved under a fixed key every time it is toggled, whichever way it goes.
        PropertiesComponent.getInstance().setValue("com.jetbrains.bigdatatools.kafka.consumer.table.stats.show", state)
        // Revalidate lays the panel out again after its south component has changed.
        owner.outputTablePanel.revalidate()
    }
}
