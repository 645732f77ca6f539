/*
 * Pairs a lounge answer with a chats answer; it is not itself a BaseRepo.
 */
package com.dordavel.channel.plugin.android.model.repo

internal class LoungeChatsRepo(val lounge: LoungeRepo, val userChats: UserChatsRepo)
