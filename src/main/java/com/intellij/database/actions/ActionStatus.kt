/*
 * Pairs an action's visibility with whether it is enabled; hidden implies disabled.
 */
package com.intellij.database.actions

enum class ActionStatus(val visible: Boolean, val enabled: Boolean) {
  HIDDEN(false, false),
  DISABLED(true, false),
  ENABLED(true, true)
}
