/*
 * Reads the database view's project and selection out of an action's data context by plain string
 * keys. It also ranks each selected node against the project's forest root.
 */
package com.intellij.database.view

import com.intellij.database.view.structure.DvTreeNodeRank
import com.intellij.database.view.structure.forest.DvForestService
import com.intellij.database.view.structure.forest.DvNiceFolder
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Reads the data context of the database view. */
object DatabaseContextFun {
  /** The key under which the database view puts its tree into its data context. */
  const val DATABASE_TREE = "databaseTree"

  /**
   * Only presence counts: any non-null value under the tree key means the event comes from the
   * tree.
   */
  fun fromDatabaseTree(dc: DataContext): Boolean = dc.getData(DATABASE_TREE) != null

  fun getProject(dc: DataContext): Project? = dc.getData("project") as Project?

  fun getSelectedNodes(dc: DataContext): List<*> = dc.getData("selectedItems") as List<*>? ?: emptyList<Any>()

  /**
   * A folder whose parent is the root gives TL_FOLDER, a data source in root.roots gives TL_ROOT,
   * and anything nested deeper gives OTHER. Without a project the list is empty, whatever is
   * selected.
   */
  fun getSelectedTreeNodeRanks(dc: DataContext): List<DvTreeNodeRank> {
    val root = getProject(dc)?.service<DvForestService>()?.forest?.root ?: return emptyList()
    return getSelectedNodes(dc).map {
      if (it is DvNiceFolder && it.parent == root) DvTreeNodeRank.TL_FOLDER
      else if (it is DataSourceNode && it in root.roots) DvTreeNodeRank.TL_ROOT
      else DvTreeNodeRank.OTHER
    }
  }
}
