package com.jetbrains.rd.platform.codeWithMe.editors.gutter

import com.jetbrains.rd.ide.model.LineNumbersStateModel

data class LineNumbersPersistenceInfo(val primaryLineNumber: String?, val additionalLineNumber: String?) : LinePersistenceInfo {
    companion object {
        fun fromModel(model: LineNumbersStateModel): LineNumbersPersistenceInfo {
            return LineNumbersPersistenceInfo(model.primaryLineNumber, model.additionalLineNumber)
        }
    }
}
