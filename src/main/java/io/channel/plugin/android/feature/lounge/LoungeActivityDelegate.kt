/*
 * Contract through which lounge screens ask their host to open chats with a transition, switch
 * tabs, adjust the tab bar and reload lounge data, without depending on the host's concrete type;
 * it also receives global navigation button clicks.
 */
package io.channel.plugin.android.feature.lounge

import android.content.Intent
import com.dordavel.channel.plugin.android.activity.base.navigation.OnGlobalNavigationButtonClickListener
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType
import com.dordavel.channel.plugin.android.enumerate.Transition
import io.channel.plugin.android.feature.lounge.screens.LoungeScreenType
import io.channel.plugin.android.view.loadingbox.model.LoadState

internal interface LoungeActivityDelegate : OnGlobalNavigationButtonClickListener {
    val page: String?

    fun onCloseButtonClick()

    fun startNewChat(transition: Transition)

    fun startChat(contentType: ChatContentType, chatId: String, transition: Transition)

    fun switchTab(type: LoungeScreenType)

    /**
     * Takes a load state of any payload type so the host can base tab bar visibility on loading
     * progress.
     */
    fun setNavigationTabVisibility(loadState: LoadState<*>)

    fun showFileChooser(intent: Intent)

    fun refreshLoungeData()
}
