package com.jetbrains.rdserver.editors.gutter

import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.DocumentPositionInfo
import com.jetbrains.rd.ide.model.LineAnnotationPersistenceModel
import com.jetbrains.rd.ide.model.LineAnnotationStateModel
import com.jetbrains.rd.ide.model.LinesAnnotationsModel
import com.jetbrains.rd.platform.colors.toModel

internal class BackendEditorGutterManagerStartListeningProtocolClosure(private val owner: BackendEditorGutterManager) :
  Function1<DocumentPositionInfo, LinesAnnotationsModel> {

  override fun invoke(annotationsPositionInfo: DocumentPositionInfo): LinesAnnotationsModel {
    val docVersion = annotationsPositionInfo.docVersion
    val textRange = annotationsPositionInfo.range

    // Shifted offsets are clamped to the current document bounds
    val textLength = owner.document.textLength
    var startOffset = owner.shifter.shiftOnePoint(docVersion, textRange.startOffset, false)
    if (startOffset < 0) startOffset = 0
    if (startOffset > textLength) startOffset = textLength

    var endOffset = owner.shifter.shiftOnePoint(docVersion, textRange.endOffset, true)
    if (endOffset < 0) endOffset = startOffset
    if (endOffset > textLength) endOffset = textLength

    val startLine = owner.document.getLineNumber(startOffset)
    val endLine = owner.document.getLineNumber(endOffset)

    val annotations = mutableListOf<LineAnnotationStateModel>()

    for (annotationProvider in owner.editor.gutter.textAnnotations) {
      val providerId = owner.providers2ProvidersIds[annotationProvider] ?: continue
      var currentLine = startLine
      while (currentLine <= endLine) {
        annotations.add(
          LineAnnotationStateModel(
            providerId,
            LineAnnotationPersistenceModel(
              annotationProvider.getLineText(currentLine, owner.editor),
              annotationProvider.getColor(currentLine, owner.editor)?.toModel(),
              annotationProvider.getBgColor(currentLine, owner.editor)?.toModel(),
              annotationProvider.getToolTip(currentLine, owner.editor)
            ),
            owner.document.getLineStartOffset(currentLine),
            owner.document.getLineEndOffset(currentLine)
          )
        )
        currentLine += 1
      }
    }
    return LinesAnnotationsModel(owner.documentSynchronizer.version as AbstractDocumentVersion, annotations)
  }
}
