package com.dordavel.channel.plugin.android.activity.chat.model

import io.channel.plugin.android.model.api.WorkflowButton

/**
 * The buttons of the workflow step the chat waits on; clicked once one of them is chosen.
 */
data class HandlingButtonItem(
    val buttons: List<WorkflowButton>,
    val isClicked: Boolean = false,
)
