// Stand-in for the host IDE platform.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import java.awt.event.InputEvent
import javax.swing.BorderFactory
import javax.swing.JComponent

class JBPopup(private val title: String, private val content: JComponent) {
  /** Shows the titled content on the data context's "contextComponent". */
  fun showInBestPositionFor(dc: DataContext) {
    content.border = BorderFactory.createTitledBorder(title)
    (dc.getData("contextComponent") as JComponent).add(content)
  }

  fun closeOk(e: InputEvent?) {
    content.parent?.remove(content)
  }
}
