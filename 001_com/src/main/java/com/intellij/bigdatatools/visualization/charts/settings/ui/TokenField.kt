/*
 * Shows tokens in a wrapping panel with an optional autocomplete box. Turning autoCompletable on
 * adds the box, and each selection in it becomes a token through droppedTokenFactory. The add
 * override keeps the box after all tokens, and items forwards to the box when one is present.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.Dimension
import javax.swing.JPanel

open class TokenField : JPanel(WrapLayout(3)) {
    var autoCompletable = false
        set(value) {
            // Setting the same value again does nothing, so repeated true never adds a second box.
            if (field == value) return
            if (!value) {
                components.firstOrNull { it is AutocompleteTextField }?.let {
                    remove(it)
                    revalidate()
                }
            }
            else {
                AutocompleteTextField().apply {
                    this.setOnSelected {
                        // This call goes through the overridden add, so the new token lands just
                        // before the edit box.
                        this@TokenField.add(droppedTokenFactory(it))
                        this@TokenField.revalidate()
                    }
                    this@TokenField.add(this)
                }
            }
            field = value
        }

    /**
     * The default factory makes a label token. Replacing it affects only selections made after the
     * change.
     */
    var droppedTokenFactory: (String) -> TokenFieldToken = { TokenFieldToken.createLabelToken(it) }

    override fun getPreferredSize(): Dimension {
        // An empty panel keeps its natural width but uses DEFAULT_HEIGHT, so it does not collapse
        // to zero height.
        return if (components.isEmpty()) Dimension(super.getPreferredSize().width,
                DEFAULT_HEIGHT) else super.getPreferredSize()
    }

    override fun updateUI() {
        super.updateUI()
        // Swing calls updateUI on look-and-feel changes, so the background and border are
        // reapplied each time.
        background = UIUtil.getTextFieldBackground()
        border = TokenFieldBorder()
    }

    // Keeps the autocomplete edit box as the last component
    override fun add(comp: Component?): Component {
        val editBox = components.firstOrNull { it is AutocompleteTextField } ?:
                                return super.add(comp)
        // The box is removed and added again after comp. For example, [A, box] plus B gives [A, B,
        // box].
        super.remove(editBox)
        val res = super.add(comp)
        super.add(editBox)
        return res
    }

    var items: Array<String>
        get() = (components.firstOrNull { it is AutocompleteTextField } as? AutocompleteTextField)?.items ?: emptyArray()
        set(value) {
            (components.firstOrNull { it is AutocompleteTextField } as? AutocompleteTextField)?.items = value
        }

    companion object {
        val DEFAULT_HEIGHT = JBUI.scale(30)
    }
}
