// Stand-in for the IDE's data context: a component answers data ids (DataKey names) for the actions run on it.
package com.intellij.openapi.actionSystem

fun interface DataProvider {
  fun getData(dataId: String): Any?
}

object LangDataKeys {
  /** Set by a view where the "New…" actions make no sense. */
  @JvmField val NO_NEW_ACTION: DataKey<Boolean> = DataKey.create("IsNewActionDisabled")
}
