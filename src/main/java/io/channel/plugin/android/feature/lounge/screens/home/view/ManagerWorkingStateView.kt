/*
 * Turns the home screen's operating flags into a State through State.create and shows it by
 * assigning state, whose setter keeps visibility and text in step with the value. Hidden collapses
 * the view, Working shows the short text of its expected response delay, and Away shows the
 * out-of-office text. The state starts as Hidden, so the view shows nothing until a state is
 * assigned.
 */
package io.channel.plugin.android.feature.lounge.screens.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.enumerate.AwayOption
import io.channel.plugin.android.enumerate.ExpectedResponseDelay
import io.channel.plugin.android.model.api.Manager

/**
 * A line on who answers and how soon: the working managers and the expected delay, or that the team is away.
 */
internal class ManagerWorkingStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ChTextView(context, attrs) {

    sealed class State {
        object Hidden : State()

        data class Working(
            val managers: List<Manager>,
            val expectedResponseDelay: ExpectedResponseDelay,
        ) : State()

        data class Away(
            val nextOperatingAt: Long?,
        ) : State()

        companion object {
            /**
             * Several operations leave it hidden; out of hours it is away unless a bot or the away option still
             * answers.
             */
            fun create(
                showManager: Boolean,
                inOperation: Boolean,
                expectedResponseDelay: ExpectedResponseDelay,
                awayOption: AwayOption,
                nextOperatingAt: Long?,
                managers: List<Manager>,
                isBotAlive: Boolean,
                multiOperation: Boolean,
                allowNewChats: Boolean,
            ): State = when {
                // This is checked first, so a multi-operation channel, or one that takes no new
                // chats, stays hidden even while in operation.
                multiOperation || !allowNewChats -> Hidden
                // Example: out of hours with no live bot but awayOption ACTIVE still gives
                // Working. With showManager false the managers list is emptied, but the delay is
                // kept.
                inOperation || isBotAlive || awayOption == AwayOption.ACTIVE ->
                    Working(if (showManager) managers else emptyList(), expectedResponseDelay)
                else -> Away(nextOperatingAt)
            }
        }
    }

    var state: State = State.Hidden
        set(value) {
            field = value
            // Hidden is an object, so this equality matches it exactly; every other state shows
            // the view.
            visibility = if (value == State.Hidden) View.GONE else View.VISIBLE
            text = when (value) {
                is State.Working -> ResUtils.getString(context, value.expectedResponseDelay.shortKey)
                is State.Away -> ResUtils.getString(context, "ch.working_time.out_of_office")
                State.Hidden -> null
            }
        }
}
