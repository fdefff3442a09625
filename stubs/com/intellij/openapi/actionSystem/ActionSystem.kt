// Stand-in for the host IDE platform.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import javax.swing.KeyStroke

abstract class AnAction {
  /**
   * Null until set here, so getShortcutSet can return null, whereas the platform's AnAction starts
   * with an empty shortcut set.
   */
  private var shortcuts: ShortcutSet? = null

  open fun update(e: AnActionEvent) {
  }

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  open fun setShortcutSet(shortcutSet: ShortcutSet) {
    shortcuts = shortcutSet
  }

  /** Read by the host's keymap. */
  fun getShortcutSet(): ShortcutSet? = shortcuts
}

class AnActionEvent(private val dataContext: DataContext, private val place: String, private val presentation: Presentation) {
  fun getPresentation(): Presentation = presentation
  fun getDataContext(): DataContext = dataContext
  fun getPlace(): String = place
  fun getProject(): Project? = dataContext.getData("project") as Project?
}

class Presentation {
  private var visible = true
  private var enabled = true
  private var text: String? = null

  fun isVisible(): Boolean = visible
  fun isEnabled(): Boolean = enabled
  fun getText(): String? = text
  fun setVisible(value: Boolean) { visible = value }
  fun setEnabled(value: Boolean) { enabled = value }
  fun setText(value: String?) { text = value }
  fun setEnabledAndVisible(value: Boolean) {
    setEnabled(value)
    setVisible(value)
  }
}

fun interface DataContext {
  fun getData(dataId: String): Any?
}

interface ShortcutSet

class CustomShortcutSet(vararg val keyStrokes: KeyStroke) : ShortcutSet

enum class ActionUpdateThread { EDT, BGT }
