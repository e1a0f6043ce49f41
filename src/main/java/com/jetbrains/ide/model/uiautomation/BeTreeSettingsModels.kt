package com.jetbrains.ide.model.uiautomation

/** How far a tree's child lines are indented. */
enum class ChildOffsetSize { DEFAULT }

/** Whether a tree scrolls to its last line as lines are added. */
enum class BeScrollSettings { DO_NOT_AUTOSCROLL }

/** Which borders a tree shows. */
enum class BeShowBorders { All }

/** How many lines of a tree can be selected. */
enum class BeTreeSelection { Single }

/** The host's context menu of a tree's lines, by the action group's id. */
class BeBackendContextMenu(val actionGroupId: String)
