// Stand-in for the host IDE platform.
package com.intellij.ide.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation

/** A group of child actions, hidden when none of them is visible for the event. */
open class NonTrivialActionGroup : AnAction() {
  private val children = ArrayList<AnAction>()

  fun add(action: AnAction) {
    children.add(action)
  }

  override fun update(e: AnActionEvent) {
    e.getPresentation().setVisible(children.any {
      val presentation = Presentation()
      it.update(AnActionEvent(e.getDataContext(), e.getPlace(), presentation))
      presentation.isVisible()
    })
  }

  override fun actionPerformed(e: AnActionEvent) {
  }
}
