package com.jetbrains.rd.ide.model

/** Asks the guest to show a delegated action in the given action group. */
class AddToGroupRuleModel(val groupId: String)
