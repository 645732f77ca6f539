/*
 * An answer type with no fields; its inherited update stores nothing.
 */
package com.dordavel.channel.plugin.android.model.repo

class EmptyRepo : BaseRepo()
