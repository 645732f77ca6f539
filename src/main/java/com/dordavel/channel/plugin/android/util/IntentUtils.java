package com.dordavel.channel.plugin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.enumerate.Transition;

public class IntentUtils {

  /**
   * Starts building the start of a screen: chain putExtra and setTransition, then startActivity().
   */
  public static IntentBuilder setNextActivity(Context context, Class<?> activityClass) {
    return new IntentBuilder(context, new Intent(context, activityClass));
  }

  /**
   * Starts building the opening of a web address in the app that handles it.
   */
  public static IntentBuilder setUrl(Context context, @Nullable String url) {
    // String.valueOf turns a null url into the text "null", so Uri.parse is never handed null.
    return new IntentBuilder(context, new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(url))));
  }

  public static class IntentBuilder {

    private final Context context;
    private final Intent intent;
    /**
     * Used unless setTransition is called.
     */
    private Transition transition = Transition.SLIDE_FROM_RIGHT;

    IntentBuilder(Context context, Intent intent) {
      this.context = context;
      this.intent = intent;
    }

    public IntentBuilder putExtra(String name, @Nullable String value) {
      intent.putExtra(name, value);
      return this;
    }

    public IntentBuilder setTransition(Transition transition) {
      this.transition = transition;
      return this;
    }

    /**
     * Starts the screen sliding in as the transition says (none for NONE); from a context that is no activity
     * it starts in a new task, without a transition.
     */
    public void startActivity() {
      // Only an Activity can override its pending transition, and a context that is not an
      // activity must start a screen in a new task.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return;
      }
      context.startActivity(intent);
      // overridePendingTransition has to come right after startActivity to apply to that start.
      switch (transition) {
        case NONE:
          ((Activity) context).overridePendingTransition(0, 0);
          break;
        case SLIDE_FROM_BOTTOM:
          ((Activity) context).overridePendingTransition(R.anim.ch_plugin_slide_in_bottom, R.anim.ch_plugin_idle);
          break;
        // Covers SLIDE_FROM_RIGHT and any other value of Transition.
        default:
          ((Activity) context).overridePendingTransition(R.anim.ch_plugin_slide_in_right, R.anim.ch_plugin_idle);
          break;
      }
    }
  }
}
