package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number or an email address to the apps that call or write mail.
 */
public class Executor {

  public static void openCall(Context context, String mobileNumber) {
    // ACTION_DIAL only fills in the dialer and needs no call permission; with no app to handle it,
    // this throws.
    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNumber)));
  }

  public static void openEmail(Context context, String email) {
    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
  }
}
