// Stand-in for the host IDE platform.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger(private val logger: java.util.logging.Logger) {
  fun debug(message: String, t: Throwable?) = logger.log(Level.FINE, message, t)

  companion object {
    // Names the logger by the bare class name, which the platform prefixes with #.
    @JvmStatic
    fun getInstance(c: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(c.name))
  }
}
