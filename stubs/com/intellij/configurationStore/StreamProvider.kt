// Stand-in for the IDE's settings stream provider (where shared run configurations would be stored); none is used here.
package com.intellij.configurationStore

interface StreamProvider
