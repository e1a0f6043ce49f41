// Stand-in for the IDE's marker of what works while indexes are built.
package com.intellij.openapi.project

interface DumbAware
