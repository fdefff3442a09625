package com.intellij.database.util.common

object CollectionFun {
  /** True when [collection] is not empty and every element of it equals [element]. */
  fun <E> containsOnly(collection: Collection<E>, element: E): Boolean {
    return !collection.isEmpty() && collection.all { it == element }
  }
}
