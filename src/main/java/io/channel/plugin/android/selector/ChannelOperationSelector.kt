/*
 * Turns the channel-operation, workflow-entry, user, channel, team and manager stores into view
 * states for the operation-hours and new-chat UI. Each function wraps a fixed set of stores in a
 * Binder1, Binder2, Binder4 or Binder5. Its bind callback derives a value and hands it to the
 * caller's action, and the Binder is returned to the caller. The functions share one rule: more
 * than one channel operation means multi-operation mode, where details of the default operation
 * are hidden or cleared. ChannelOperationState gathers the derived flags used by the new-chat and
 * welcome-card functions.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder2
import com.dordavel.channel.plugin.android.store.binder.Binder4
import com.dordavel.channel.plugin.android.store.binder.Binder5
import com.dordavel.channel.plugin.android.util.TimeUtils
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.extension.orElse
import io.channel.plugin.android.feature.lounge.screens.home.view.ManagerWorkingStateView
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.model.api.WorkflowEntry
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.ManagerStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.TeamStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.store.WorkflowEntryStore
import io.channel.plugin.android.view.bottomsheet.operation.HolidayRange
import io.channel.plugin.android.view.bottomsheet.operation.OperationTime
import io.channel.plugin.android.view.button.OperationTimeView

object ChannelOperationSelectorKt {

  /**
   * Reports which operation-time presentation to use: hidden when several operations exist,
   * otherwise chosen from the default operation's flags.
   */
  internal fun bindOperationTimeViewState(action: (OperationTimeView.State) -> Unit): Binder =
    Binder2(
      ChannelOperationStore.get().channelOperations,
      SettingsStore.get().language
    ).bind { channelOperations, language ->
      if (channelOperations?.size.orElse(0) > 1) {
        // A null map counts as size 0 through orElse, so only two or more entries hide the view.
        action(OperationTimeView.State.Hidden)
      } else {
        // Only the entry flagged defaultOperation is considered; if none is flagged, both flags
        // below fall back to false.
        val channelOperation = channelOperations?.values?.find { it.defaultOperation }
        val inOperation = channelOperation?.inOperation ?: false
        val hasOperationTimeSchedule = channelOperation?.operationTimeScheduling ?: false

        // Scheduling takes priority over the in-operation flag: scheduling=false and
        // inOperation=true give Operate24Hours; with no default operation both are false, which
        // gives Away.
        val state = when {
          hasOperationTimeSchedule -> OperationTimeView.State.ShowingOperationTime
          !inOperation -> OperationTimeView.State.Away
          else -> OperationTimeView.State.Operate24Hours
        }

        action(state)
      }
    }

  /**
   * Supplies the default operation's time zone, weekly time ranges and holidays; when no default
   * operation exists, the caller gets an empty zone string and empty lists.
   */
  internal fun bindDefaultChannelOperationTimes(action: (String, List<OperationTime>, List<HolidayRange>) -> Unit): Binder =
    Binder1(
      ChannelOperationStore.get().channelOperations
    ).bind { channelOperations ->
      val channelOperation = channelOperations?.values?.find { it.defaultOperation }

      action(
        channelOperation?.timeZone ?: "",

        channelOperation?.operationTimeRanges?.map {
          // Each range keeps its day-of-week message and gets its display string from
          // TimeUtils.getTimeRangeString.
          OperationTime(
            it.dayOfWeeksMessage,
            TimeUtils.getTimeRangeString(it)
          )
        } ?: emptyList(),

        HolidayRange.fromHolidays(
          channelOperation?.holidays ?: emptyList(),
          channelOperation?.todayHoliday == true,
          channelOperation?.timeZone,
        )
      )
    }

  internal fun bindChatsScreenNewChat(action: (Boolean) -> Unit): Binder =
    Binder4(
      ChannelOperationStore.get().channelOperations,
      WorkflowEntryStore.get().workflowEntry,
      UserStore.get().user,
      ChannelStore.get().channelState,
    ).bind { channelOperations, workflowEntry, user, channel ->
      val channelOperationState = ChannelOperationState(channelOperations.values, workflowEntry)

      val hasNotMainChat = user?.mainChatId.isNullOrEmpty()
      val disableNewChatButton = channel?.disableNewChatButton ?: false

      // Example: the operation state allows new chats, but the user has a main chat and the
      // channel disables the button, so false || false yields false; a user without a main chat is
      // never blocked by that channel setting.
      val allowNewChat = channelOperationState.defaultAllowNewChat &&
        (hasNotMainChat || disableNewChatButton.not())

      action(allowNewChat)
    }

  internal fun bindWelcomeChatCardState(
    action: (
      Boolean, // Allow new chats
      Long?, // nextOperatingAt
      ManagerWorkingStateView.State
    ) -> Unit
  ): Binder = Binder5(
    ChannelStore.get().channelState,
    ChannelOperationStore.get().channelOperations,
    ManagerStore.get().operators,
    WorkflowEntryStore.get().workflowEntry,
    SettingsStore.get().language,
  ).bind { channel, channelOperations, operators, workflowEntry, language ->
    val channelOperationState = ChannelOperationState(channelOperations.values, workflowEntry)

    // Feeds the welcome card's manager view; the bot flag comes from the workflow entry's useAlf
    // and is false when there is no entry.
    val managerWorkingState = ManagerWorkingStateView.State.create(
      showManager = channel?.showOperatorProfile ?: false,
      inOperation = channelOperationState.inOperation,
      expectedResponseDelay = ExpectedResponseDelay.fromValue(channelOperationState.defaultChannelOperation?.expectedResponseDelay),
      awayOption = channelOperationState.awayOption,
      nextOperatingAt = channelOperationState.nextOperatingAt,
      managers = (operators ?: emptyList()).toList(),
      isBotAlive = workflowEntry?.useAlf.orElse(false),
      multiOperation = channelOperationState.isMultiChannelOperations,
      allowNewChats = channelOperationState.defaultAllowNewChat
    )

    // The allow flag and nextOperatingAt passed here are the same values given to the manager
    // state above.
    action(
      channelOperationState.defaultAllowNewChat,
      channelOperationState.nextOperatingAt,
      managerWorkingState
    )
  }

  /**
   * Picks the operation that applies to one chat; a null chat, or an excluded handling type in
   * multi-operation mode, yields null.
   */
  fun bindChatOperation(
    userChat: UserChat?,
    action: (ChannelOperation?) -> Unit
  ): Binder = Binder2(
    ChannelOperationStore.get().channelOperations,
    TeamStore.get().teams
  ).bind { channelOperations, teams ->
    val chatChannelOperation = when {
      userChat == null -> null

      // With several operations, only chats whose handlingType is followUpMandatory or null get an
      // operation; any other type gets null.
      channelOperations?.size.orElse(0) > 1 -> {
        when (userChat.handlingType) {
          "followUpMandatory",
          null -> {
            // Lookup runs from the chat's teamId to the team, then from the team's
            // channelOperationId to its operation; any missing link falls back to the default
            // operation.
            val teamChannelOperation = userChat.teamId
              ?.let { teams[it] }
              ?.let { team ->
                channelOperations?.get(team.channelOperationId)
              }

            teamChannelOperation ?: channelOperations?.values?.find { it.defaultOperation }
          }
          else -> null
        }
      }

      else -> channelOperations?.values?.find { it.defaultOperation }
    }

    action(chatChannelOperation)
  }

  /**
   * Derived flags are computed once at construction from the operation list and the workflow
   * entry.
   */
  private class ChannelOperationState(
    channelOperations: Collection<ChannelOperation>?,
    workflowEntry: WorkflowEntry?
  ) {
    val defaultChannelOperation =
      channelOperations?.find { it.defaultOperation }

    val isMultiChannelOperations = channelOperations?.size.orElse(0) > 1

    val inOperation = defaultChannelOperation?.inOperation ?: false

    val awayOption = AwayOption.fromValue(defaultChannelOperation?.awayOption)

    private val isAwayOptionActive = awayOption == AwayOption.ACTIVE

    private val hasWorkFlowEntry = workflowEntry != null

    /**
     * Example: a single operation that is out of hours, with an inactive away option and no
     * workflow entry, gives false; two operations alone give true.
     */
    val defaultAllowNewChat = isMultiChannelOperations || inOperation || isAwayOptionActive || hasWorkFlowEntry

    /**
     * In multi-operation mode no single next opening time is reported.
     */
    val nextOperatingAt: Long? = if (isMultiChannelOperations) {
      null
    } else {
      defaultChannelOperation?.nextOperatingAt
    }
  }
}
