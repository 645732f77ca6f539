/*
 * Holds one channel's profile and display settings, filled from the JSON keys named in the
 * annotations. Each field has a default for when its key is missing. Public setters are private,
 * so callers only read the values. Derived getters turn the stored hex color strings into color
 * ints with fixed fallbacks. The extensions at the end compare the numeric brightness against
 * fixed thresholds to choose visibility flags and a text color resource.
 */
package io.channel.plugin.android.model.api

import android.graphics.Color
import com.dordavel.channel.plugin.android.R
import io.channel.com.google.gson.annotations.JsonAdapter
import io.channel.com.google.gson.annotations.SerializedName
import io.channel.plugin.android.deserializer.NameDescI18nMapDeserializer
import io.channel.plugin.android.model.color.ColorSpec
import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.entity.NameDescI18nEntity
import io.channel.plugin.android.model.entity.ProfileEntity

class Channel : Entity, ProfileEntity, NameDescI18nEntity {

    @SerializedName("id")
    override val id: String = ""

    @SerializedName("name")
    override val defaultName: String = ""

    /**
     * The qualified super call selects the NameDescI18nEntity implementation of name.
     */
    override val name: String?
        get() = super<NameDescI18nEntity>.name

    @SerializedName("description")
    override var defaultDescription: String? = null
        private set

    /**
     * The map is read by the custom deserializer, not by default map handling.
     */
    @JsonAdapter(NameDescI18nMapDeserializer::class)
    @SerializedName("nameDescI18nMap")
    override var nameDescI18nMap: Map<String, NameDesc>? = null
        private set

    @SerializedName("avatarUrl")
    override var avatarUrl: String? = null
        private set

    @SerializedName("timeZone")
    var timeZone: String? = null
        private set

    @SerializedName("homepageUrl")
    var homepageUrl: String? = null
        private set

    @SerializedName("phoneNumber")
    var phoneNumber: String? = null
        private set

    @SerializedName("color")
    private var colorHexCode: String? = null

    @SerializedName("gradientColor")
    private var gradientColorHexCode: String? = null

    @SerializedName("pluginIconColor")
    private var pluginIconColorHexCode: String? = null

    /**
     * Defaults to 1.0 when the key is absent, which makes the light-mode checks below treat the
     * background as bright.
     */
    @SerializedName("brightness")
    val brightness: Double = 1.0

    @SerializedName("welcomeMessage")
    var welcomeMessage: NestedMessage? = null
        private set

    @SerializedName("welcomeMessageI18nMap")
    var welcomeMessageI18nMap: Map<String, NestedMessage>? = null
        private set

    @SerializedName("hideAppMessenger")
    var hideAppMessenger: Boolean? = null
        private set

    @SerializedName("coverImageUrl")
    var coverImageUrl: String? = null
        private set

    @SerializedName("coverImageColor")
    val coverImageColor: String = ""

    @SerializedName("coverImageBright")
    val coverImageBright: Boolean = true

    @SerializedName("followUpAskName")
    var followUpAskName: Boolean = false
        private set

    @SerializedName("followUpTexting")
    var followUpTexting: Boolean = false
        private set

    @SerializedName("followUpEmail")
    var followUpEmail: Boolean = false
        private set

    @SerializedName("showOperatorProfile")
    var showOperatorProfile: Boolean = false
        private set

    @SerializedName("disableNewChatButton")
    var disableNewChatButton: Boolean = false
        private set

    /**
     * Only texting or email make follow-up active; followUpAskName alone does not.
     */
    val isFollowUpActive: Boolean
        get() = followUpTexting || followUpEmail

    /**
     * Color.parseColor throws on a null or malformed string, and any throwable falls back to
     * black, so this getter never throws.
     */
    val color: Int
        get() = try {
            Color.parseColor(colorHexCode)
        } catch (e: Throwable) {
            Color.BLACK
        }

    val gradientColor: Int
        get() = try {
            Color.parseColor(gradientColorHexCode)
        } catch (e: Throwable) {
            Color.BLACK
        }

    /**
     * Unlike the other two colors, a missing or invalid value falls back to white.
     */
    val pluginIconColor: Int
        get() = try {
            Color.parseColor(pluginIconColorHexCode)
        } catch (e: Throwable) {
            Color.WHITE
        }

    /**
     * A null hideAppMessenger reads as false here.
     */
    @Deprecated("Java support", ReplaceWith("hideAppMessenger"))
    val isHideAppMessenger: Boolean
        get() = hideAppMessenger == true
}

private const val TEXT_COLOR_BRIGHTNESS_THRESHOLD = 0.64
private const val ICON_BRIGHT_THRESHOLD = 0.735
private const val ICON_DARK_THRESHOLD = 0.38
private const val BACKGROUND_BRIGHT_THRESHOLD = 0.975
private const val BACKGROUND_DARK_THRESHOLD = 0.17

/**
 * Dark mode flags brightness below 0.17, light mode above 0.975; for example, 0.99 in light mode
 * returns true, and 0.5 is false in both modes.
 */
internal fun Channel.isBackgroundHardToSee(isDarkMode: Boolean): Boolean =
    if (isDarkMode) brightness < BACKGROUND_DARK_THRESHOLD else brightness > BACKGROUND_BRIGHT_THRESHOLD

/**
 * The icon band is narrower than the background band: 0.8 in light mode returns true, while 0.5 is
 * false in both modes.
 */
internal fun Channel.isIconHardToSee(isDarkMode: Boolean): Boolean =
    if (isDarkMode) brightness < ICON_DARK_THRESHOLD else brightness > ICON_BRIGHT_THRESHOLD

internal val Channel.channelColorSpec: ColorSpec.Argb
    get() = ColorSpec.Argb(color)

internal val Channel.textColorSpec: ColorSpec
    get() {
        // The comparison is strict, so 0.7 picks the black resource and exactly 0.64 picks the
        // white one.
        val id =
            if (brightness > TEXT_COLOR_BRIGHTNESS_THRESHOLD) R.color.ch_bgtxt_absolute_black_dark else R.color.ch_bgtxt_absolute_white_dark
        return ColorSpec.Semantic(id)
    }
