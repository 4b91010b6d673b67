/*
 * Combines two builtin holders into one compound holder, keeping the receiver first in its list.
 */
@file:JvmName("ZeppelinPythonSparkBuiltinResolveProviderKt")

package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

infix fun ZeppelinPySparkBuiltinsPsiHolder.orElse(another: ZeppelinPySparkBuiltinsPsiHolder): PySparkBuiltinsPsiHolder {
  return CompoundZeppelinPySparkBuiltinsPsiHolder(listOf(this, another))
}
