/*
 * Collects boot settings in one mutable object: create fixes the plugin key, each setter stores
 * one value and returns the same instance for chaining, and the getters hand the values back
 * unchanged, except language, which becomes its code. Fields marked nullable stay null until set;
 * profile, button option and bubble option start as fresh default objects, so their getters give
 * non-null values unless a setter passes null. Nothing is copied or checked, and setters may be
 * called in any order or repeated, with the last call winning.
 */
package com.dordavel.channel.plugin.android.open.config;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.open.option.ChannelButtonOption;
import com.dordavel.channel.plugin.android.open.option.Language;

import io.channel.plugin.android.open.model.Appearance;
import io.channel.plugin.android.open.option.BubbleOption;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host boots the plug-in with: its plugin key, and who the user is.
 */
public class BootConfig {

  private final String pluginKey;
  @Nullable
  private String memberId;
  @Nullable
  private String memberHash;
  @Nullable
  private Language language;
  /**
   * setProfile keeps the caller's map itself, so later edits the host makes to it are seen through
   * getProfile.
   */
  private Map<String, Object> profile = new HashMap<>();
  @Nullable
  private Boolean unsubscribeEmail;
  @Nullable
  private Boolean unsubscribeTexting;
  /**
   * No setter replaces it; getChannelButtonOption returns this same default instance.
   */
  private ChannelButtonOption channelButtonOption = new ChannelButtonOption();
  private boolean hidePopup = false;
  private BubbleOption bubbleOption = new BubbleOption();
  @Nullable
  private Appearance appearance;

  /**
   * Private, so each config starts from create with its plugin key, the only final field.
   */
  private BootConfig(String pluginKey) {
    this.pluginKey = pluginKey;
  }

  public static BootConfig create(String pluginKey) {
    return new BootConfig(pluginKey);
  }

  public BootConfig setMemberId(@Nullable String memberId) {
    this.memberId = memberId;
    return this;
  }

  public BootConfig setMemberHash(@Nullable String memberHash) {
    this.memberHash = memberHash;
    return this;
  }

  public BootConfig setLanguage(@Nullable Language language) {
    this.language = language;
    return this;
  }

  public BootConfig setProfile(Map<String, Object> profile) {
    this.profile = profile;
    return this;
  }

  public BootConfig setUnsubscribeEmail(@Nullable Boolean unsubscribeEmail) {
    this.unsubscribeEmail = unsubscribeEmail;
    return this;
  }

  public BootConfig setUnsubscribeTexting(@Nullable Boolean unsubscribeTexting) {
    this.unsubscribeTexting = unsubscribeTexting;
    return this;
  }

  public BootConfig setHidePopup(boolean hidePopup) {
    this.hidePopup = hidePopup;
    return this;
  }

  public BootConfig setBubbleOption(BubbleOption bubbleOption) {
    this.bubbleOption = bubbleOption;
    return this;
  }

  public BootConfig setAppearance(@Nullable Appearance appearance) {
    this.appearance = appearance;
    return this;
  }

  @Nullable
  public String getLanguage() {
    // Gives the language code, for example KOREAN gives "ko"; unset gives null.
    return language != null ? language.toString() : null;
  }

  public String getPluginKey() {
    return pluginKey;
  }

  @Nullable
  public String getMemberId() {
    return memberId;
  }

  @Nullable
  public String getMemberHash() {
    return memberHash;
  }

  @Nullable
  public Boolean getUnsubscribeEmail() {
    return unsubscribeEmail;
  }

  @Nullable
  public Boolean getUnsubscribeTexting() {
    return unsubscribeTexting;
  }

  public Map<String, Object> getProfile() {
    return profile;
  }

  public ChannelButtonOption getChannelButtonOption() {
    return channelButtonOption;
  }

  public boolean isHidePopup() {
    return hidePopup;
  }

  public BubbleOption getBubbleOption() {
    return bubbleOption;
  }

  @Nullable
  public Appearance getAppearance() {
    return appearance;
  }
}
