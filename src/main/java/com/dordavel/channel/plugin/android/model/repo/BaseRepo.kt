package com.dordavel.channel.plugin.android.model.repo

/**
 * An API answer; [update] puts what it carries into the stores (the converter calls it on every answer).
 */
abstract class BaseRepo {
  open fun update() {}
}
