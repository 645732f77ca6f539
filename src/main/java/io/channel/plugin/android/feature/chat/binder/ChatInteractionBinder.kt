/*
 * Decides which footer the chat screen shows for one user chat (a message input, or a blocked
 * notice with or without a new-chat button) and passes it to action as a
 * ChatInteractionView.State. A combined binder over six store sources feeds their values to the
 * private getState. The public getState(now) reads the same stores directly for a time the caller
 * chooses. Both paths go through getFooterCategory, which resolves the chat's channel operation
 * and then either takes a category the chat already names or derives a key from the chat state.
 */
package io.channel.plugin.android.feature.chat.binder

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.StoreBinder
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.selector.ChannelSelector
import com.dordavel.channel.plugin.android.store.binder.Binder6
import io.channel.plugin.android.feature.chat.view.footer.ChatInteractionView
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.model.api.FooterCategory
import io.channel.plugin.android.model.api.Team
import io.channel.plugin.android.model.api.UserChatState
import io.channel.plugin.android.model.api.WorkflowEntry
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.FooterCategoryStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TeamStore
import io.channel.plugin.android.store.TimerStore
import io.channel.plugin.android.store.WorkflowEntryStore

class ChatInteractionBinder(
    private var userChat: UserChat,
    private val action: (ChatInteractionView.State) -> Unit
) : Binder() {
    /**
     * The callback receives the six source values in the order listed, forwards the first five to
     * getState, and hands the resulting state to action.
     */
    private val binder: StoreBinder = Binder6(
        ChannelOperationStore.get().channelOperations,
        TeamStore.get().teams,
        WorkflowEntryStore.get().workflowEntry,
        TimerStore.get().now,
        FooterCategoryStore.get().footerCategoryMap,
        SettingsStore.get().language
    ).bind { channelOperations, teams, workflowEntry, now, footerCategoryMap, _ ->
        action(
            getState(
                channelOperations = channelOperations,
                teams = teams,
                workflowEntry = workflowEntry,
                now = now,
                footerCategoryMap = footerCategoryMap
            )
        )
    }

    /**
     * Builds the state from each store's current value instead of waiting for the binder callback,
     * and uses the caller's now instead of the timer store, so a footer can be evaluated for any
     * moment.
     */
    fun getState(now: Long): ChatInteractionView.State {
        val workflowEntry = WorkflowEntryStore.get().workflowEntry.get()
        val channelOperations = ChannelOperationStore.get().channelOperations.get()
        val teams = TeamStore.get().teams.get()
        val footerCategoryMap = FooterCategoryStore.get().footerCategoryMap.get()
        return getState(
            channelOperations = channelOperations,
            teams = teams,
            workflowEntry = workflowEntry,
            now = now,
            footerCategoryMap = footerCategoryMap
        )
    }

    private fun getState(
        channelOperations: Map<String, ChannelOperation>,
        teams: Map<String, Team>,
        workflowEntry: WorkflowEntry?,
        now: Long,
        footerCategoryMap: Map<String, FooterCategory>
    ): ChatInteractionView.State {
        val category = getFooterCategory(
            channelOperations = channelOperations,
            teams = teams,
            workflowEntry = workflowEntry,
            now = now,
            footerCategoryMap = footerCategoryMap
        )
        return ChatInteractionView.State.fromFooterCategory(category)
    }

    /**
     * Returns null in three cases: no channel operation can be resolved, the chat names a category
     * that is neither in footerCategoryMap nor the front-determined marker, or the derived key has
     * no entry in the map.
     */
    private fun getFooterCategory(
        channelOperations: Map<String, ChannelOperation>,
        teams: Map<String, Team>,
        workflowEntry: WorkflowEntry?,
        now: Long,
        footerCategoryMap: Map<String, FooterCategory>
    ): FooterCategory? {
        // Counted before the early return below; it only matters in the closed-and-blocked case.
        val isMultipleChannelOperations = channelOperations.values.size > 1
        val channelOperation: ChannelOperation = getChatOperation(
            channelOperations = channelOperations,
            teams = teams,
        ) ?: return null

        val userChatFooterCategory = userChat.footerCategory

        // A category that the chat already carries and that exists in the map wins outright and
        // skips all state logic. Only the front-determined marker lets the code below pick the
        // key.
        if (footerCategoryMap.containsKey(userChatFooterCategory)) {
            return footerCategoryMap[userChatFooterCategory]
        } else if (userChatFooterCategory != Const.DETERMINED_BY_FRONT) {
            return null
        }

        // For example, an Initial chat whose operation accepts actions gets the input footer, and
        // one whose operation refuses gets the unavailable notice. States other than Initial and
        // Closed always get the input footer.
        val footerCategoryKey = when (userChat.state) {
            UserChatState.Initial -> {
                if (ChannelSelector.shouldAcceptAction(channelOperation)) {
                    Const.INPUT_WITH_TYPE_MESSAGE
                } else {
                    Const.BLOCKED_WITH_CHAT_UNAVAILABLE_MESSAGE
                }
            }
            UserChatState.Closed -> {
                val closedAt = userChat.closedAt
                val blockReplyingAfterClosedTimeDuration = channelOperation.blockReplyingAfterClosedTimeDuration

                // 영업시간에 상관없이 반응성 잠금을 설정 0이라면 무조건 잠금
                val isImmediatelyBlock = blockReplyingAfterClosedTimeDuration != null && blockReplyingAfterClosedTimeDuration == 0L
                // 채팅 종료된 시점으로부터 반응성 잠금 시간이 지난 경우 잠금
                val isAfterBlockReplyingAfterClosedTimeDuration = closedAt != null &&
                        blockReplyingAfterClosedTimeDuration != null &&
                        now > closedAt + blockReplyingAfterClosedTimeDuration
                // A null duration never blocks. For example, with closedAt 1000 and duration 500,
                // replies lock once now passes 1500, strictly after.
                val shouldBlock = isImmediatelyBlock || isAfterBlockReplyingAfterClosedTimeDuration

                if (!shouldBlock) {
                    Const.INPUT_WITH_TYPE_MESSAGE
                } else {
                    // Once blocked, the new-chat button is offered if there is more than one
                    // channel operation, the operation accepts actions, or a workflow entry
                    // exists. A single operation that refuses actions, with no workflow entry,
                    // yields the footer without a button.
                    if (isMultipleChannelOperations ||
                        (ChannelSelector.shouldAcceptAction(channelOperation) ||
                                workflowEntry != null)
                    ) {
                        Const.BLOCKED_CLOSED_CHAT_WITH_NEW_CHAT_BUTTON
                    } else {
                        Const.BLOCKED_CLOSED_CHAT_WITHOUT_BUTTON
                    }
                }
            }
            else -> Const.INPUT_WITH_TYPE_MESSAGE
        }
        return footerCategoryMap[footerCategoryKey]
    }

    /**
     * Prefers the operation linked to the chat's team, reached through teamId and then the team's
     * channelOperationId. If either link is missing or unmatched, it falls back to the first
     * operation flagged defaultOperation, and returns null when there is none.
     */
    private fun getChatOperation(channelOperations: Map<String, ChannelOperation>, teams: Map<String, Team>): ChannelOperation? {
        val team = userChat.teamId?.let { teams[it] }
        val channelOperation = team?.channelOperationId?.let { channelOperations[it] }
        return channelOperation ?: channelOperations.values.firstOrNull{ operation -> operation.defaultOperation }
    }

    fun setUserChat(userChat: UserChat) {
        this.userChat = userChat
        // Reruns the bound callback so the new chat's footer is emitted at once.
        binder.rerun()
    }

    override fun unbind() {
        binder.unbind()
    }

    /**
     * Keys into footerCategoryMap, plus the UserChat.footerCategory value that hands the choice to
     * getFooterCategory.
     */
    private object Const {
        const val DETERMINED_BY_FRONT = "determinedByFront"
        const val BLOCKED_WITH_CHAT_UNAVAILABLE_MESSAGE = "blockedWithChatUnavailableMessage"
        const val INPUT_WITH_TYPE_MESSAGE = "inputWithTypeMessage"
        const val BLOCKED_CLOSED_CHAT_WITH_NEW_CHAT_BUTTON = "blockedClosedChatWithNewChatButton"
        const val BLOCKED_CLOSED_CHAT_WITHOUT_BUTTON = "blockedClosedChatWithoutButton"
    }
}
