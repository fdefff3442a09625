/*
 * Database-view actions that create folders in a per-project forest of data sources and move those
 * folders and data sources within it. The sealed base class decides each action's state. From the
 * toolbar, an action is always shown and enabled. In the database tree, the selected nodes are
 * sorted into folders, data sources or other, and each subclass judges that Selection as hidden,
 * disabled or enabled. actionPerformed repeats the tree checks before calling performAction.
 * Folder creation asks for a name in a popup, and the shift actions bind Shift+Alt+arrow keys;
 * both pass the work to DvForestActionService.
 */
package com.intellij.database.view.structure

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ActionStatus
import com.intellij.database.util.common.CollectionFun
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseContextFun
import com.intellij.database.view.structure.forest.DvFolder
import com.intellij.database.view.structure.forest.DvForest
import com.intellij.database.view.structure.forest.DvForestService
import com.intellij.database.view.structure.forest.DvNiceFolder
import com.intellij.database.view.structure.forest.ShiftDirection
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.util.Consumer
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

sealed class DvForestAction : DumbAwareAction() {
  private companion object {
    @JvmStatic
    val ourLog: Logger = Logger.getInstance(
      DvForestAction::class.java
    )
  }

  /**
   * The platform calls update on a background thread, not the event dispatch thread.
   */
  final override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Toolbar places skip all selection checks. Elsewhere the action can be shown only inside the
   * database tree, with visibility and enablement taken from checkAvailability.
   */
  final override fun update(e: AnActionEvent) {
    val presentation = e.getPresentation()
    if (fromTheToolbar(e)) {
      presentation.setEnabledAndVisible(true)
      adjustPresentation(e)
      return
    }
    val dc = e.getDataContext()
    val actionStatus = if (DatabaseContextFun.fromDatabaseTree(dc)) checkAvailability(dc) else ActionStatus.HIDDEN
    presentation.setVisible(actionStatus.visible)
    presentation.setEnabled(actionStatus.enabled)
    if (actionStatus.visible) adjustPresentation(e)
  }

  /**
   * Returns HIDDEN without asking the subclass when there is no project, when there are no folders
   * and no data sources, or when anything else is selected. For example, one folder plus one
   * schema node sets other, which gives HIDDEN.
   */
  protected fun checkAvailability(dc: DataContext): ActionStatus {
    val project = DatabaseContextFun.getProject(dc) ?: return ActionStatus.HIDDEN
    val selection = determineSelection(project, dc)
    return if (!selection.hasFolders && !selection.hasDataSources || selection.other) ActionStatus.HIDDEN else this.checkApplicability(
      selection
    )
  }

  protected open fun adjustPresentation(e: AnActionEvent) {
  }

  /**
   * Outside the toolbar, this repeats the tree and applicability checks. Toolbar calls go straight
   * to performAction with fromToolbar true, so subclasses may get any selection there, including
   * an empty one.
   */
  final override fun actionPerformed(e: AnActionEvent) {
    val fromToolbar = fromTheToolbar(e)
    val project = e.getProject() ?: return
    val dc = e.getDataContext()
    if (!fromToolbar && !DatabaseContextFun.fromDatabaseTree(dc)) return
    val selection = determineSelection(project, dc)
    if (!fromToolbar) {
      if (!checkApplicability(selection).enabled) return
    }
    this.performAction(project, selection, dc, fromToolbar)
  }

  private fun fromTheToolbar(e: AnActionEvent): Boolean {
    // Matches only on the place name's suffix, so any place ending this way counts as the toolbar.
    return e.getPlace().endsWith("DatabaseViewToolbar")
  }

  /**
   * Each selected node goes into exactly one bucket, in selection order. Because the folder test
   * comes first, a node that is both a DvNiceFolder and a DataSourceNode counts as a folder.
   */
  protected fun determineSelection(project: Project, dc: DataContext): Selection {
    val folders = ArrayList<DvNiceFolder>()
    val dataSources = ArrayList<DataSourceNode>()
    var other = false
    for (node in DatabaseContextFun.getSelectedNodes(dc)) {
      if (node is DvNiceFolder) {
        folders.add(node)
      }
      else if (node is DataSourceNode) {
        dataSources.add(node)
      }
      else {
        other = true
      }
    }
    return Selection(project, folders, dataSources, other)
  }

  abstract fun checkApplicability(selection: Selection): ActionStatus

  abstract fun performAction(project: Project, selection: Selection, dc: DataContext, fromToolbar: Boolean)

  protected fun forest(project: Project): DvForest<DataSourceNode> {
    return project.service<DvForestService>().forest
  }

  data class Selection(
    val project: Project,
    val folders: Collection<DvNiceFolder>,
    val dataSources: Collection<DataSourceNode>,
    val other: Boolean
  ) {
    val hasFolders: Boolean
      get() = !folders.isEmpty()

    val hasDataSources: Boolean
      get() = !dataSources.isEmpty()

    val isEmpty: Boolean
      get() = !hasFolders && !hasDataSources && !other

    /**
     * Used in debug logging. Two folders and three data sources give "2 folders and 3 data
     * sources". A selection of only other nodes gives an empty string, because isEmpty is false.
     */
    override fun toString(): String {
      val sb = StringBuilder()
      if (this.hasFolders) sb.append(folders.size).append(" folders")
      if (this.hasFolders && this.hasDataSources) sb.append(" and ")
      if (this.hasDataSources) sb.append(dataSources.size).append(" data sources")
      if (this.isEmpty) sb.append("nothing")
      return sb.toString()
    }
  }

  /**
   * Keeps the group hidden if the superclass hid it. Otherwise it is shown only when
   * CollectionFun.containsOnly accepts the selected ranks as TL_FOLDER alone, or TL_ROOT alone.
   */
  class ShiftGroup : NonTrivialActionGroup(), DumbAware {
    override fun update(e: AnActionEvent) {
      super.update(e)
      val presentation = e.getPresentation()
      if (!presentation.isVisible()) return
      val ranks = DatabaseContextFun.getSelectedTreeNodeRanks(e.getDataContext())
      presentation.setEnabledAndVisible(CollectionFun.containsOnly(ranks, DvTreeNodeRank.TL_FOLDER)
                                        || CollectionFun.containsOnly(ranks, DvTreeNodeRank.TL_ROOT))
    }
  }

  class CreateNewFolder : DvForestAction() {
    /**
     * Allows zero or one folder and nothing else, so selecting two folders gives DISABLED. In the
     * tree, an empty selection never gets here, because checkAvailability hides it first.
     */
    override fun checkApplicability(selection: Selection): ActionStatus {
      val ok = selection.folders.size <= 1 && !selection.hasDataSources && !selection.other
      return if (ok) ActionStatus.ENABLED else ActionStatus.DISABLED
    }

    override fun adjustPresentation(e: AnActionEvent) {
      e.getPresentation().setText(DatabaseBundle.message("action.DatabaseView.CreateNewFolder.textInsideGroupNew"))
    }

    /**
     * A toolbar call always creates under the forest root and ignores the tree selection.
     * Otherwise the first selected folder is the parent, if there is one.
     */
    override fun performAction(project: Project, selection: Selection, dc: DataContext, fromToolbar: Boolean) {
      val parentFolder = if (fromToolbar) null
      else (if (selection.hasFolders) selection.folders.firstOrNull() else null)
      val newNameLemma = "New Folder"
      var newName: String = newNameLemma
      val theParentFolder: DvFolder = parentFolder ?: forest(project).root
      val siblingNames = theParentFolder.innerFolders.asSequence().map { it.name }.toSet()
      // Adds the first free numeric suffix. If "New Folder" and "New Folder 1" already exist under
      // the parent, the loop tries "New Folder 1" and then settles on "New Folder 2".
      var i = 0
      while (siblingNames.contains(newName)) {
        i++
        newName = newNameLemma + " " + i
      }
      val contentPanel: NewItemSimplePopupPanel = NewItemSimplePopupPanel(true)
      val nameField = contentPanel.getTextField()
      nameField.setText(newName)
      nameField.selectAll()
      val title: String = DatabaseBundle.message("forest.dialog.createNewFolder.title")
      val popup: JBPopup = NewItemPopupUtil.createNewItemPopup(title, contentPanel, nameField)
      // The entered name is trimmed, and the popup is closed before the service creates the folder
      // under the parent resolved above.
      contentPanel.setApplyAction(Consumer { inputEvent: InputEvent? ->
        val name = nameField.getText().trim()
        popup.closeOk(inputEvent)
        project.service<DvForestActionService>().createNewFolder(theParentFolder, name, true)
      })
      popup.showInBestPositionFor(dc)
    }
  }

  /**
   * Each subclass supplies a direction and an arrow key. The key becomes a Shift+Alt shortcut
   * here.
   */
  sealed class ForestNodeShiftAction(val direction: ShiftDirection, keyCode: Int) : DvForestAction() {
    init {
      this.setShortcutSet(CustomShortcutSet(KeyStroke.getKeyStroke(keyCode, InputEvent.SHIFT_DOWN_MASK or InputEvent.ALT_DOWN_MASK)))
    }

    /**
     * An empty selection, or one with other nodes, gives HIDDEN. Folders mixed with data sources
     * give DISABLED, because checkShiftApplicability accepts only one kind of node at a time.
     */
    override fun checkApplicability(selection: Selection): ActionStatus {
      return if (selection.isEmpty || selection.other) ActionStatus.HIDDEN
             else (if (checkShiftApplicability(selection)) ActionStatus.ENABLED else ActionStatus.DISABLED)
    }

    private fun checkShiftApplicability(selection: Selection): Boolean {
      val fs = selection.hasFolders
      val ds = selection.hasDataSources
      val actionService = selection.project.service<DvForestActionService>()
      return fs && !ds && actionService.canShiftFolders(selection.folders, direction) || ds && !fs && actionService.canShiftDataSources(
        selection.dataSources, direction)
    }

    override fun performAction(project: Project, selection: Selection, dc: DataContext, fromToolbar: Boolean) {
      // Checked again here because the toolbar path skips checkApplicability.
      if (!checkShiftApplicability(selection)) return
      val forestActionService = project.service<DvForestActionService>()
      try {
        if (selection.hasFolders) forestActionService.shiftFolders(selection.folders, direction)
        else if (selection.hasDataSources) forestActionService.shiftDataSources(selection.dataSources, direction)
      }
      catch (e: Exception) {
        ourLog.debug("Cannot shift " + selection + " " + direction, e)
      }
    }

    /**
     * Any shortcut set that is not a CustomShortcutSet is ignored, so such assignments cannot
     * replace the keystroke set in init.
     */
    override fun setShortcutSet(shortcutSet: ShortcutSet) {
      if (shortcutSet is CustomShortcutSet) {
        super.setShortcutSet(shortcutSet)
      }
    }
  }

  /**
   * Up and Down move a node among its siblings. Left maps to shiftLevelUp and Right to
   * shiftLevelDown.
   */
  class ForestNodeShiftUpAction : ForestNodeShiftAction(ShiftDirection.shiftSiblingsUp, KeyEvent.VK_UP)

  class ForestNodeShiftDownAction : ForestNodeShiftAction(ShiftDirection.shiftSiblingsDown, KeyEvent.VK_DOWN)

  class ForestNodeShiftLeftAction : ForestNodeShiftAction(ShiftDirection.shiftLevelUp, KeyEvent.VK_LEFT)

  class ForestNodeShiftRightAction : ForestNodeShiftAction(ShiftDirection.shiftLevelDown, KeyEvent.VK_RIGHT)
}
