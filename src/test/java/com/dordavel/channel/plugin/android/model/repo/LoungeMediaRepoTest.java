/*
 * Boots the plugin against the stub server, then asks for the channel's lounge media of type
 * phone. It passes the answer to LoungeMediaRepo.update and checks that the store ends up holding
 * exactly one phone-type link with the stub's number. Boot has to finish first because the channel
 * id comes from the channel store.
 */
package com.dordavel.channel.plugin.android.model.repo;

import static org.junit.Assert.assertEquals;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.dordavel.channel.plugin.android.StubServerRule;
import com.dordavel.channel.plugin.android.global.Api;
import com.dordavel.channel.plugin.android.open.config.BootConfig;

import io.channel.plugin.android.enumerate.MediumType;
import io.channel.plugin.android.model.api.MediumLink;
import io.channel.plugin.android.store.ChannelStore;
import io.channel.plugin.android.store.MediumLinkStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LoungeMediaRepoTest {

  @Rule
  public final StubServerRule stubs = new StubServerRule();

  @Test
  public void theAnswerOfTheTypesAskedFillsTheMediumLinkStore() {
    AtomicBoolean booted = new AtomicBoolean();
    ChannelIO.boot(BootConfig.create(stubs.server().getPluginKey()), (status, user) -> booted.set(true));
    // The boot callback sets the flag without looking at its status argument.
    StubServerRule.waitUntil(booted::get);

    String channelId = ChannelStore.get().getChannelState().get().getId();
    // legacy answers are put into the stores by their caller (as Api's own calls do)
    Api.getLoungeMedia(channelId, Collections.singletonList("phone")).call(LoungeMediaRepo::update);
    // The call delivers asynchronously, so this waits only for a non-empty store. The size
    // assertion below then rules out extra links.
    StubServerRule.waitUntil(() -> !MediumLinkStore.get().getMediumLinks().get().isEmpty());

    MediumLink link = MediumLinkStore.get().getMediumLinks().get().iterator().next();
    assertEquals(1, MediumLinkStore.get().getMediumLinks().get().size());
    assertEquals(MediumType.PHONE, link.getMediumType());
    assertEquals("+8221234567", link.getMediumId());
  }
}
