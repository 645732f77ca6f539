package com.dordavel.channel.plugin.android.model.repo

/**
 * An API answer; [update] puts what it carries into the stores (the front API's BaseRepoConverterFactory calls it on
 * every answer; legacy callers call it themselves).
 */
abstract class BaseRepo {
  /**
   * Does nothing by default; answers with nothing to store keep it.
   */
  open fun update() {}
}
