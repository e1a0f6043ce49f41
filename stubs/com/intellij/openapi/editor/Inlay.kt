// Stand-in for the IDE's inlay: an element shown inside an editor's text, holding user data.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder

interface Inlay<T> : UserDataHolder
