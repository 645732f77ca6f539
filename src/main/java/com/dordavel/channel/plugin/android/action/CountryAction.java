/*
 * Wraps the countries request so that a successful result is stored in CountryStore before the
 * caller's subscriber receives it.
 */
package com.dordavel.channel.plugin.android.action;

import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.rx.Subscription;

import io.channel.plugin.android.store.CountryStore;

import java.util.List;

public class CountryAction {

  /**
   * Fetches the countries, keeps them in CountryStore and hands them to the subscriber.
   */
  public static Subscription fetchCountries(RestSubscriber<List<Country>> subscriber) {
    return Api.getCountries().run(new RestSubscriber<List<Country>>() {
      @Override
      public void onSuccess(List<Country> countries) {
        // Storing first means a subscriber that reads CountryStore inside onSuccess already sees
        // the new list.
        CountryStore.get().getCountries().set(countries);
        subscriber.onSuccess(countries);
      }

      @Override
      public void onError(Throwable e) {
        // Errors go straight to the caller, and the store keeps whatever list it held before.
        subscriber.onError(e);
      }
    });
  }
}
