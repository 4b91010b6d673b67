package com.jetbrains.bigdatatools.common.util

/**
 * Walks causes to the first one carrying a message; a repeated cause ends the walk.
 */
fun Throwable.toPresentableText() : String{
  var cause : Throwable = this
  val antiCyclic = arrayListOf<Throwable>()
  while (cause.message == null) {
    val next = cause.cause ?:
               break
    if (next in antiCyclic)
      break
    antiCyclic.add(cause)
    cause = next
  }

  return cause::class.java.simpleName + (if (cause.message != null) ": ${cause.message}" else "")
}
