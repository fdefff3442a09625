package com.intellij.database.view.structure.forest

import com.intellij.database.view.DataSourceNode

/** A folder of the forest: its inner folders, then its roots (data sources), each in the tree's order. */
open class DvFolder {
  val innerFolders: MutableList<DvNiceFolder> = ArrayList()
  val roots: MutableList<Any> = ArrayList()
}

/** A named folder; every folder but the forest's root is one. */
class DvNiceFolder(val name: String, var parent: DvFolder) : DvFolder()

class DvForest<R : Any> {
  val root = DvFolder()

  fun folderOf(node: R, folder: DvFolder = root): DvFolder? {
    return if (node in folder.roots) folder else folder.innerFolders.firstNotNullOfOrNull { folderOf(node, it) }
  }
}

/** The project's forest of data sources. */
class DvForestService {
  val forest = DvForest<DataSourceNode>()
}

enum class ShiftDirection { shiftSiblingsUp, shiftSiblingsDown, shiftLevelUp, shiftLevelDown }
