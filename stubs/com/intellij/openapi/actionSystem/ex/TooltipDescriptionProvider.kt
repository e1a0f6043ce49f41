// Stand-in for the IDE's marker of actions whose button tooltip shows their description.
package com.intellij.openapi.actionSystem.ex

interface TooltipDescriptionProvider
