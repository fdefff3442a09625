/*
 * Checks the forest actions end to end. Each test builds a data context by hand, runs the action's
 * update as the host would, and performs the action only when enabled. It then asserts on the
 * forest's lists. Each test starts from a fresh Project with data sources a, b and c at the root,
 * since JUnit makes a new instance per test. The new-folder popup is driven through the tree panel
 * it is added to, by filling its text field and firing its action event.
 */
package com.intellij.database.view.structure

import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseContextFun
import com.intellij.database.view.structure.DvForestAction.*
import com.intellij.database.view.structure.forest.DvFolder
import com.intellij.database.view.structure.forest.DvForestService
import com.intellij.database.view.structure.forest.DvNiceFolder
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import javax.swing.JPanel
import javax.swing.KeyStroke
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DvForestActionTest {
  private val project = Project()
  private val root = project.service<DvForestService>().forest.root
  private val tree = JPanel()
  private val a = DataSourceNode("a")
  private val b = DataSourceNode("b")
  private val c = DataSourceNode("c")

  init {
    root.roots.addAll(listOf(a, b, c))
  }

  /**
   * Sets up folders through the service, so no popup is involved. The returned folder is the last
   * inner one, which is the new one only when the name was unused.
   */
  private fun folder(name: String, parent: DvFolder = root): DvNiceFolder {
    project.service<DvForestActionService>().createNewFolder(parent, name, true)
    return parent.innerFolders.last()
  }

  /** Updates [action] as the host does, performs it when enabled, and tells how it was shown. */
  private fun run(action: AnAction, vararg selected: Any, place: String = "DatabaseView", inTree: Boolean = true): String {
    // With inTree false the tree key maps to null, which fromDatabaseTree reads as being outside
    // the database tree.
    val data = mapOf("project" to project, "contextComponent" to tree, "selectedItems" to selected.toList(),
                     DatabaseContextFun.DATABASE_TREE to tree.takeIf { inTree })
    val e = AnActionEvent({ data[it] }, place, Presentation())
    action.update(e)
    val p = e.getPresentation()
    if (p.isEnabled()) action.actionPerformed(e)
    // An invisible action reports hidden even when it is enabled.
    return if (!p.isVisible()) "hidden" else if (p.isEnabled()) "enabled" else "disabled"
  }

  /**
   * Returns the name the popup proposed before typing.
   */
  private fun typeIntoPopup(name: String): String {
    val field = (tree.getComponent(0) as NewItemSimplePopupPanel).getTextField()
    val proposed = field.text
    field.text = name
    field.postActionEvent()
    return proposed
  }

  @Test
  fun createsFolderInSelectedFolder() {
    val parent = folder("Parent")
    folder("New Folder", parent)
    assertEquals("enabled", run(CreateNewFolder(), parent))
    // Because Parent already holds New Folder, the popup proposes New Folder 1, and the typed name
    // is stored trimmed.
    assertEquals("New Folder 1", typeIntoPopup("  Work  "))
    assertEquals(listOf("New Folder", "Work"), parent.innerFolders.map { it.name })
    // Once applied, the popup has removed itself from the tree.
    assertEquals(0, tree.componentCount)
    run(CreateNewFolder(), parent)
    typeIntoPopup("Work")
    // A second Work in the same folder is refused, so the count stays at two.
    assertEquals(2, parent.innerFolders.size)
  }

  @Test
  fun newFolderAvailability() {
    val x = folder("x")
    val y = folder("y")
    assertEquals("hidden", run(CreateNewFolder(), x, inTree = false))
    // Here "schema" is a second selected item, not the place, since place is only given by name
    // after the vararg.
    assertEquals("hidden", run(CreateNewFolder(), x, "schema"))
    assertEquals("hidden", run(CreateNewFolder()))
    // A data source selected alone makes the action shown but disabled, and so do two folders
    // selected together.
    assertEquals("disabled", run(CreateNewFolder(), a))
    assertEquals("disabled", run(CreateNewFolder(), x, y))
    // From the toolbar, a folder plus a data source still enables it, and the new folder lands in
    // the root after x and y.
    assertEquals("enabled", run(CreateNewFolder(), x, a, place = "DatabaseViewToolbar"))
    typeIntoPopup("z")
    assertEquals(listOf("x", "y", "z"), root.innerFolders.map { it.name })
  }

  @Test
  fun shiftsAmongSiblings() {
    // b and c each swap upward past a, giving b, c, a.
    assertEquals("enabled", run(ForestNodeShiftUpAction(), b, c))
    assertEquals(listOf(b, c, a), root.roots)
    val x = folder("x")
    val y = folder("y")
    val z = folder("z")
    // y swaps with z first, then x does, giving z, x, y.
    assertEquals("enabled", run(ForestNodeShiftDownAction(), x, y))
    assertEquals(listOf(z, x, y), root.innerFolders)
  }

  @Test
  fun shiftsALevel() {
    val x = folder("x")
    val y = folder("y")
    // Shifting right sends data sources into the root's last inner folder, y.
    assertEquals("enabled", run(ForestNodeShiftRightAction(), a, b))
    assertEquals(listOf(a, b), y.roots)
    // A folder shifted right goes into the sibling above it, x.
    assertEquals("enabled", run(ForestNodeShiftRightAction(), y))
    assertEquals(listOf(y), x.innerFolders)
    assertEquals(x, y.parent)
    // Shifting left moves a from y into y's parent x.
    assertEquals("enabled", run(ForestNodeShiftLeftAction(), a))
    assertEquals(listOf(a), x.roots)
    // y goes up to the root and is appended after x.
    assertEquals("enabled", run(ForestNodeShiftLeftAction(), y))
    assertEquals(listOf(x, y), root.innerFolders)
    assertEquals(root, y.parent)
  }

  @Test
  fun shiftRules() {
    val x = folder("x")
    val y = folder("y")
    // A folder and a data source together have no shared parent.
    assertEquals("disabled", run(ForestNodeShiftDownAction(), x, a))
    // Each of these cases has nothing to move into: a is already first, c last, x has no
    // grandparent, and x, the first folder, has no sibling above it.
    assertEquals("disabled", run(ForestNodeShiftUpAction(), a, b))
    assertEquals("disabled", run(ForestNodeShiftDownAction(), c))
    assertEquals("disabled", run(ForestNodeShiftLeftAction(), x))
    assertEquals("disabled", run(ForestNodeShiftRightAction(), x, y))
    root.roots.remove(c)
    y.roots.add(c)
    // After c moves into y, b and c have different parents.
    assertEquals("disabled", run(ForestNodeShiftUpAction(), b, c))
    // y has no inner folders to take c.
    assertEquals("disabled", run(ForestNodeShiftRightAction(), c))
    assertEquals("enabled", run(ForestNodeShiftUpAction(), a, place = "DatabaseViewToolbar"))
    assertEquals(listOf(a, b), root.roots)
  }

  @Test
  fun shiftGroupOnlyForTopLevel() {
    val group = ShiftGroup()
    group.add(ForestNodeShiftUpAction())
    group.add(ForestNodeShiftRightAction())
    val x = folder("x")
    val y = folder("y", x)
    x.roots.add(DataSourceNode("d"))
    // The group shows only when every selected node is a top-level folder or every one is a
    // top-level data source. Mixed or nested selections hide it.
    assertEquals("enabled", run(group, x))
    assertEquals("enabled", run(group, a, b))
    assertEquals("hidden", run(group, x, a))
    assertEquals("hidden", run(group, y))
    assertEquals("hidden", run(group, x.roots.single()))
  }

  @Test
  fun shiftKeepsItsShortcut() {
    val action = ForestNodeShiftLeftAction()
    // Setting some other set doesn't replace the action's shift alt LEFT.
    action.setShortcutSet(object : ShortcutSet {})
    val keys = (action.getShortcutSet() as CustomShortcutSet).keyStrokes
    assertEquals(listOf(KeyStroke.getKeyStroke("shift alt LEFT")), keys.toList())
  }
}
