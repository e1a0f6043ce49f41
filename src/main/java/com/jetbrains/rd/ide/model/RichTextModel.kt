package com.jetbrains.rd.ide.model

class RichTextModel
