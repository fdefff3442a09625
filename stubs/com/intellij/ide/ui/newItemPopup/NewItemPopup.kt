// Stand-in for the host IDE platform.
package com.intellij.ide.ui.newItemPopup

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.util.Consumer
import java.awt.event.InputEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField

/** A text field; Enter in it runs the apply action. */
class NewItemSimplePopupPanel(validating: Boolean) : JPanel() {
  private val textField = JTextField(20)
  private var applyAction: Consumer<InputEvent?>? = null

  init {
    add(textField)
    textField.addActionListener { applyAction?.consume(null) }
  }

  fun getTextField(): JTextField = textField

  fun setApplyAction(action: Consumer<InputEvent?>) {
    applyAction = action
  }
}

object NewItemPopupUtil {
  fun createNewItemPopup(title: String, content: JComponent?, preferredFocus: JComponent?): JBPopup = JBPopup(title, content!!)
}
