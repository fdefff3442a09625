package com.intellij.database.view.structure

/** Where a selected tree node stands: a folder or a root (data source) right under the forest's root, or other. */
enum class DvTreeNodeRank { TL_FOLDER, TL_ROOT, OTHER }
