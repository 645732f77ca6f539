/*
 * Picks the profiles, display name and operation-time summary for the chat title and pushes them
 * to action. A combined binder over seven store sources resolves the chat's channel operation and
 * builds a ChatTitleView.OperationTime. It then chooses the profiles by priority: an ALF-handled
 * chat with a bot first, then an assigned manager, then the channel or up to two operators. Each
 * path makes exactly one action.call, and the boolean argument is true only on the bot path.
 */
package io.channel.plugin.android.feature.chat.binder

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.StoreBinder
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.store.binder.Binder7
import com.dordavel.rx.functions.Action4
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.feature.chat.view.ChatTitleView
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.model.api.Team
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TeamStore

internal class ChatTitleBinder(
    private var userChat: UserChat,
    private var action: Action4<@JvmSuppressWildcards List<ProfileEntity?>, String?, Boolean, ChatTitleView.OperationTime>
) : Binder() {
    private val binder: StoreBinder = Binder7(
        ChannelStore.get().channelState,
        ChannelOperationStore.get().channelOperations,
        TeamStore.get().teams,
        ManagerStore.get().managers,
        ManagerStore.get().operators,
        BotStore.get().bots,
        SettingsStore.get().language
    ).bind { channel, channelOperations, teams, managers, operators, bots, _ ->
        val channelOperation = getChannelOperation(
            channelOperations = channelOperations,
            teams = teams
        )

        // Counts every operation in the map, not just the one resolved for this chat.
        val isMultipleChannelOperations = channelOperations.size > 1
        // Treated as out of operation when no operation resolves.
        val isInOperation = channelOperation?.inOperation ?: false
        val isAlf = userChat.handlingType == "alf"
        val expectedResponseDelay = ExpectedResponseDelay.fromValue(channelOperation?.expectedResponseDelay)
        val operationTime = ChatTitleView.OperationTime
            .of(
                isMultipleChannelOperations = isMultipleChannelOperations,
                handlingType = userChat.handling?.type,
                isInOperation = isInOperation,
                expectedResponseDelay = expectedResponseDelay,
                awayOption = AwayOption.fromValue(channelOperation?.awayOption),
                nextOperatingAt = channelOperation?.nextOperatingAt,
                isAlf = isAlf
            )

        // ALF, Bot, 매니저, 채널 순서로 우선순위를 가짐
        if (isAlf && userChat.handling?.bot != null) {
            val bot = userChat.handling?.bot
            val profileImages = listOf(bot)
            action.call(profileImages, bot?.name, true, operationTime)
            return@bind
        }

        // 매니저가 할당되어있는 경우
        if (userChat.assigneeId != null) {
            // An assignee id with no entry in managers gives null, so the else branch sends a list
            // holding null together with a null name.
            val assignee = managers[userChat.assigneeId]
            // 배정된 매니저가 채널로 표시되도록 설정된 경우 채널 프로필을 표시
            if (assignee?.displayAsChannel == true) {
                action.call(listOf(channel), channel?.name, false, operationTime)
            } else {
                action.call(listOf(assignee), assignee?.name, false, operationTime)
            }
        }
        // 매니저가 할당된 상태가 아닌 채팅
        else {
            // Only an explicit false shows the channel here; a null showOperatorProfile falls
            // through to the operator check.
            if (channel != null && channel.showOperatorProfile == false) {
                // 채널의 옵션으로 채널 프로필을 표시하도록 지정 한 경우
                action.call(listOf(channel), channel.name, false, operationTime)
            } else {
                // For example, three operators while in operation and not delayed shows the first
                // two in the operators' iteration order, under the channel name. With one
                // operator, when out of operation, or when delayed, the channel profile is shown
                // instead.
                if (operators.size >= 2 && isInOperation && expectedResponseDelay !== ExpectedResponseDelay.Delayed) {
                    // 현재 활성 가능한 매니저가 복수이고 채널의 정책이 오퍼레이터 2명에 대한 정보를 표시하는 경우
                    val limited = operators.toList().subList(0, 2)
                    action.call(limited, channel?.name, false, operationTime)
                } else {
                    // 채널 프로필을 표시
                    action.call(listOf(channel), channel?.name, false, operationTime)
                }
            }
        }
    }

    fun setUserChat(userChat: UserChat) {
        this.userChat = userChat
        // Rerunning emits the title for the newly set chat.
        binder.rerun()
    }

    override fun unbind() {
        binder.unbind()
    }

    /**
     * Resolves the operation the same way as ChatInteractionBinder: the operation linked to the
     * chat's team, else the first one marked defaultOperation, else null.
     */
    private fun getChannelOperation(channelOperations: Map<String, ChannelOperation>, teams: Map<String, Team>): ChannelOperation? {
        val team = userChat.teamId?.let { teams[it] }
        val channelOperation = team?.channelOperationId?.let { channelOperations[it] }

        return channelOperation ?: channelOperations.values.firstOrNull { operation -> operation.defaultOperation }
    }
}
