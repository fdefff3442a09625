package com.intellij.database.view

/** The database view's tree node of one data source. */
class DataSourceNode(val name: String) {
  override fun toString(): String = name
}
