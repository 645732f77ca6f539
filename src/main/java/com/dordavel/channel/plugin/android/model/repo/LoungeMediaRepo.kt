package com.dordavel.channel.plugin.android.model.repo

internal class LoungeMediaRepo : BaseRepo()
