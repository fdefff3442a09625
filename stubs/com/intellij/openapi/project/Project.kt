// Stand-in for the host IDE platform.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

/** Makes each service once, on its first request. */
class Project {
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.getOrPut(serviceClass) {
    val constructor = serviceClass.constructors.single()
    if (constructor.parameterCount == 1) constructor.newInstance(this) else constructor.newInstance()
  })
}

interface DumbAware

abstract class DumbAwareAction : AnAction(), DumbAware
