/*
 * Builds the combo box for choosing the EMR step failure action, offering the SDK's known
 * ActionOnFailure values with CONTINUE preselected and each constant rendered as readable text
 * instead of its raw enum name.
 */
package org.com.jetbrains.bigdatatools.aws.emr.ui.component

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.SimpleListCellRenderer
import com.jetbrains.spark.submit.run.common.ui.SparkSubmitConfigurationEditor
import software.amazon.awssdk.services.emr.model.ActionOnFailure
import java.util.Locale
import javax.swing.JList

object EmrComponentsCreator {
    fun createActionOnFailureField(): ComboBox<ActionOnFailure> {
        // knownValues() leaves out the SDK's placeholder for values it does not recognise, so only
        // real actions can be picked.
        val box = ComboBox(ActionOnFailure.knownValues().toTypedArray(), SparkSubmitConfigurationEditor.MINIMUM_COMBO_BOX_WIDTH)
        box.selectedItem = ActionOnFailure.CONTINUE
        box.renderer = object : SimpleListCellRenderer<ActionOnFailure>() {
            override fun customize(list: JList<out ActionOnFailure>, value: ActionOnFailure, index: Int, selected: Boolean, hasFocus: Boolean) {
                // Example: TERMINATE_CLUSTER becomes "terminate_cluster", then "terminate
                // cluster", then "Terminate cluster".
                text = value.name.lowercase()
                    .replace("_", " ")
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } // capitalize
            }
        }
        return box
    }
}
