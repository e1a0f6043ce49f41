package com.jetbrains.rdserver

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon
import javax.swing.ImageIcon

/** The icon as the guest gets it. */
fun Icon.toProtocolModel(): IconModel = IconModel((this as? ImageIcon)?.description ?: toString(), iconWidth, iconHeight)
