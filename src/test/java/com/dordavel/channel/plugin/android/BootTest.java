/*
 * Robolectric tests of plug-in boot against the stub server from StubServerRule: each boot passes
 * a plug-in key, a member id and the unsubscribe-texting flag, records the status and user the
 * callback reports, and runs the main looper until a status arrives. Assertions then check the
 * callback and the global stores.
 */
package com.dordavel.channel.plugin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.open.config.BootConfig;
import com.dordavel.channel.plugin.android.open.enumerate.BootStatus;

import io.channel.plugin.android.store.BotStore;
import io.channel.plugin.android.store.ChannelStore;
import io.channel.plugin.android.store.GlobalStore;
import io.channel.plugin.android.store.UserStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  /**
   * Atomic references because the boot callback may run off the test thread.
   */
  private final AtomicReference<BootStatus> status = new AtomicReference<>();
  private final AtomicReference<User> user = new AtomicReference<>();

  private void boot(String pluginKey) {
    // The member id and flag set here are what the success test reads back from the user.
    ChannelIO.boot(BootConfig.create(pluginKey).setMemberId("member-1").setUnsubscribeTexting(true), (bootStatus, bootUser) -> {
      status.set(bootStatus);
      user.set(bootUser);
    });
    // Returns once any status is set; waitUntil gives up after ten seconds.
    StubServerRule.waitUntil(() -> status.get() != null);
  }

  @Test
  public void bootFillsTheStoresAndCallsBackWithTheUser() {
    boot(stubs.server().getPluginKey());

    assertEquals(BootStatus.SUCCESS, status.get());
    assertEquals("member-1", user.get().getMemberId());
    assertTrue(user.get().getUnsubscribeTexting());
    // The store must hold the same user the callback gave.
    assertEquals(user.get().getId(), UserStore.get().getUser().get().getId());
    assertEquals(stubs.server().getChannelId(), ChannelStore.get().getChannelState().get().getId());
    // Looks up the default bot id in the bots map, so both the id and the bot must be stored.
    assertNotNull(BotStore.get().getBots().get(BotStore.get().getDefaultBotId().get()));
    assertFalse(GlobalStore.get().isUnsupportedVersion().get());
  }

  @Test
  public void bootErrorsAreMappedToTheirStatus() {
    // A key the stub server does not know is expected to come back as ACCESS_DENIED with no user.
    boot("no-such-key");
    assertEquals(BootStatus.ACCESS_DENIED, status.get());
    assertNull(user.get());

    // Cleared so the second boot's wait does not return on the first result.
    status.set(null);
    // The rule resets this flag before each test, so it affects only the second boot here.
    stubs.server().setPaymentRequired(true);
    boot(stubs.server().getPluginKey());
    assertEquals(BootStatus.REQUIRE_PAYMENT, status.get());
  }

  @Test
  public void anOutdatedPluginIsNotAvailable() {
    // A minimum this high is expected to exceed the plug-in's version; the rule sets it back to 0
    // before the next test.
    stubs.server().setMinimumVersion("99.0.0");
    boot(stubs.server().getPluginKey());

    assertEquals(BootStatus.NOT_AVAILABLE_VERSION, status.get());
    assertTrue(GlobalStore.get().isUnsupportedVersion().get());
    // An outdated boot stores no user.
    assertNull(UserStore.get().getUser().get());
  }
}
