// Stand-in for the IDE's application.
package com.intellij.openapi.application

interface Application
