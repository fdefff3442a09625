/*
 * Moves folders and data sources within the project's forest, either swapping them one place among
 * their siblings or moving them one level up or down. Each canShift check calls the same target
 * lookup as the matching shift, so a true check means the shift will act. A null target makes the
 * shift return without change. Every lookup first requires all the given nodes to share one parent
 * folder.
 */
package com.intellij.database.view.structure

import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.structure.forest.DvFolder
import com.intellij.database.view.structure.forest.DvForestService
import com.intellij.database.view.structure.forest.DvNiceFolder
import com.intellij.database.view.structure.forest.ShiftDirection
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.Collections

/** Changes the project's folder forest for the database view's actions. */
class DvForestActionService(private val project: Project) {
  /**
   * With unique set, a name already used by a sibling folder adds nothing; without it, duplicates
   * are allowed. New folders are appended at the end.
   */
  fun createNewFolder(parent: DvFolder, name: String, unique: Boolean) {
    if (!unique || parent.innerFolders.none { it.name == name }) parent.innerFolders.add(DvNiceFolder(name, parent))
  }

  fun canShiftFolders(folders: Collection<DvNiceFolder>, direction: ShiftDirection): Boolean = folderTarget(folders, direction) != null

  fun canShiftDataSources(dataSources: Collection<DataSourceNode>, direction: ShiftDirection): Boolean =
    dataSourceTarget(dataSources, direction) != null

  fun shiftFolders(folders: Collection<DvNiceFolder>, direction: ShiftDirection) {
    val target = folderTarget(folders, direction) ?: return
    // All folders share the first one's parent, as folderTarget made sure.
    shift(folders, folders.first().parent.innerFolders, target.innerFolders, direction)
    // The parent is reset only after the lists change; for sibling swaps the target is that same
    // parent, so nothing changes.
    for (folder in folders) folder.parent = target
  }

  fun shiftDataSources(dataSources: Collection<DataSourceNode>, direction: ShiftDirection) {
    val target = dataSourceTarget(dataSources, direction) ?: return
    // The !! holds because dataSourceTarget returns null when no folder holds the data sources.
    shift(dataSources, folderOf(dataSources.first())!!.roots, target.roots, direction)
  }

  private fun folderOf(dataSource: DataSourceNode) = project.service<DvForestService>().forest.folderOf(dataSource)

  // The folder the nodes end up in, or null. One level down, folders go into the one above the first
  // of them, data sources into the last inner folder.
  private fun folderTarget(folders: Collection<DvNiceFolder>, direction: ShiftDirection): DvFolder? {
    // Folders with mixed parents give null, so a selection spread across folders can't be shifted.
    val parent = folders.map { it.parent }.distinct().singleOrNull() ?: return null
    val siblings = parent.innerFolders
    // For level down with siblings x, y, z and folders y, z selected, the lowest index is 1, so
    // both go into x. Selecting x gives index -1, and so null.
    return if (direction != ShiftDirection.shiftLevelDown) target(parent, siblings, folders, direction)
    else siblings.getOrNull(folders.minOf { siblings.indexOf(it) } - 1)
  }

  private fun dataSourceTarget(dataSources: Collection<DataSourceNode>, direction: ShiftDirection): DvFolder? {
    val parent = dataSources.map { folderOf(it) }.distinct().singleOrNull() ?: return null
    // Data sources go into the last inner folder, or nowhere when there is none.
    return if (direction != ShiftDirection.shiftLevelDown) target(parent, parent.roots, dataSources, direction)
    else parent.innerFolders.lastOrNull()
  }

  /**
   * Any direction but the two swaps means level up, to the parent's parent; at the root this is
   * null, since the root is a plain DvFolder.
   */
  private fun target(parent: DvFolder, siblings: List<Any>, nodes: Collection<Any>, direction: ShiftDirection): DvFolder? {
    return when (direction) {
      // A block that already holds the first sibling can't move up, and one holding the last can't
      // move down.
      ShiftDirection.shiftSiblingsUp -> parent.takeIf { siblings.first() !in nodes }
      ShiftDirection.shiftSiblingsDown -> parent.takeIf { siblings.last() !in nodes }
      else -> (parent as? DvNiceFolder)?.parent
    }
  }

  private fun <T> shift(nodes: Collection<T>, from: MutableList<T>, to: MutableList<T>, direction: ShiftDirection) {
    // Nodes are taken in the list's order, not the selection's, so the block keeps its order.
    val ordered = from.filter { it in nodes }
    when (direction) {
      // For a, b, c with b and c selected, b swaps with a, then c swaps with a, giving b, c, a.
      ShiftDirection.shiftSiblingsUp -> for (node in ordered) Collections.swap(from, from.indexOf(node), from.indexOf(node) - 1)
      // Going from last to first keeps a node from swapping with a selected one already moved: x,
      // y, z with x and y selected gives x, z, y, then z, x, y.
      ShiftDirection.shiftSiblingsDown -> for (node in ordered.reversed()) Collections.swap(from, from.indexOf(node), from.indexOf(node) + 1)
      else -> {
        // Moved nodes are appended to the end of the target list.
        from.removeAll(ordered)
        to.addAll(ordered)
      }
    }
  }
}
