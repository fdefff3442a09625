// Stand-in for the host IDE platform.
package com.intellij.util

fun interface Consumer<T> {
  fun consume(t: T)
}
