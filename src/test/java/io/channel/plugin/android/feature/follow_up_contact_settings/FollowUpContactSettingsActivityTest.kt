/*
 * Boots the plugin as member follow-up before each test, then drives two settings screens against
 * the stub server. The contact test checks that the server-described form has three inputs, that
 * the save button is dark and that a text field places child views on its left. It then changes
 * the phone country through a bottom sheet and saves twice. An invalid email keeps the screen open
 * with a field error, while a valid one finishes the screen, updates the stub user's profile and
 * reaches the host listener. The language test picks Japanese and checks the local setting and the
 * server user.
 */
package io.channel.plugin.android.feature.follow_up_contact_settings

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.StubServerRule
import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity
import com.dordavel.channel.plugin.android.open.config.BootConfig
import com.dordavel.channel.plugin.android.open.listener.ChannelPluginListener
import com.dordavel.channel.plugin.android.open.option.Language
import com.dordavel.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.open.model.Appearance
import io.channel.plugin.android.store.AppearanceStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.view.form.ChTextField
import io.channel.plugin.android.view.form.custom.ChMobileNumberInput
import io.channel.plugin.android.view.form.custom.CountryCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FollowUpContactSettingsActivityTest {

    @get:Rule
    val stubs = StubServerRule()

    /**
     * Starts as false in every test, because JUnit creates a new instance for each test method.
     * The boot callback sets it, and the wait in boot reads it.
     */
    private var booted = false

    @Before
    fun boot() {
        ChannelIO.boot(BootConfig.create(stubs.server().pluginKey).setMemberId("follow-up")) { _, _ -> booted = true }
        StubServerRule.waitUntil { booted }
    }

    /**
     * Collects every descendant of the given type depth-first, each parent before its children,
     * and includes views nested inside matches. The receiver itself is never tested.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): List<T> =
        (0 until childCount).map { getChildAt(it) }.flatMap {
            (if (type.isInstance(it)) listOf(type.cast(it)) else emptyList()) + ((it as? ViewGroup)?.find(type) ?: emptyList())
        }

    @Test
    fun savingContactsUpdatesTheUserAndTellsTheHost() {
        // Captured by the listener so the test can check what the host was told after a successful
        // save.
        var changed: Map<String, String>? = null
        ChannelIO.setListener(ChannelPluginListener { changed = it })
        // set without notifying, which would recreate the activities that earlier tests left open
        AppearanceStore.get().appearance.set(Appearance.DARK, false)
        val activity = Robolectric.buildActivity(FollowUpContactSettingsActivity::class.java).setup().get()
        val inputs = activity.binding.chLayoutFollowUpContactSettingsInputs
        StubServerRule.waitUntil { inputs.childCount > 0 }
        // A mobile number input holds its own text field, so those fields are dropped to count the
        // input only once. fields[0] and fields[1] are then the name and email fields filled in
        // below.
        val fields = inputs.find(ChTextField::class.java).filter { it.parent !is ChMobileNumberInput }
        // The single() call below proves there is one mobile input, so two plain fields make up
        // the three.
        assertEquals(3, inputs.find(ChMobileNumberInput::class.java).size + fields.size)
        // the save button's colour follows the dark appearance; a view added without params goes left
        val save = activity.binding.chButtonFollowUpContactSettingsSave
        // 0xFF5B8EF5 is a Long literal because it exceeds Int.MAX_VALUE, so toInt() is needed to
        // compare it with the packed ARGB colour.
        assertEquals(0xFF5B8EF5.toInt(), (save.background as ColorDrawable).color)
        val icon = View(activity)
        fields[0].addView(icon)
        assertEquals(fields[0].binding.chLayoutTextFieldLeftContent, icon.parent)

        // the mobile number's country follows the pick in the sheet
        val mobile = inputs.find(ChMobileNumberInput::class.java).single()
        // Kept so that the row tapped can be any row whose label differs from the current +code,
        // which guarantees a real change.
        val before = mobile.selectedCountryCallingCode
        mobile.find(CountryCodeView::class.java).single().performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = (sheet.window!!.decorView as ViewGroup).find(RecyclerView::class.java).single()
        // The country list fills asynchronously. More than one child with a non-null last row is
        // enough to find a row with a different code.
        StubServerRule.waitUntil { list.childCount > 1 && list.getChildAt(list.childCount - 1) != null }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> (row as ViewGroup).find(ChTextView::class.java).none { it.text == "+$before" } }
            .performClick()
        assertNotEquals(before, mobile.selectedCountryCallingCode)

        // an invalid email stays on screen with the server's message on that field
        fields[0].text = "Kim"
        fields[1].text = "not-an-email"
        activity.binding.chButtonFollowUpContactSettingsSave.performClick()
        // The error comes from the server's reply, so the test waits for it before checking that
        // the screen stayed open.
        StubServerRule.waitUntil { fields[1].hasError }
        assertFalse(activity.isFinishing)
        // Only visible text views count, and the message is matched with contains rather than
        // exact text.
        assertTrue(inputs.find(ChTextView::class.java).any { it.visibility == View.VISIBLE && it.text.contains("must contain @") })

        fields[1].text = "kim@example.com"
        activity.binding.chButtonFollowUpContactSettingsSave.performClick()
        // Finishing signals that the save succeeded. After that, the stub server's stored user
        // carries both fields.
        StubServerRule.waitUntil { activity.isFinishing }
        val profile = stubs.server().getUserByMemberId("follow-up").getAsJsonObject("profile")
        assertEquals("kim@example.com", profile.get("email").asString)
        assertEquals("Kim", profile.get("name").asString)
        // The listener received the changed values as a string map that includes the new email.
        assertEquals("kim@example.com", changed!!["email"])
    }

    @Test
    fun pickingALanguageSetsItForThePluginAndTheUser() {
        val activity = Robolectric.buildActivity(LanguageSelectorActivity::class.java).setup().get()
        val items = activity.binding.chLayoutLanguageSelectorItems
        StubServerRule.waitUntil { items.childCount > 0 }
        // The selector shows exactly three language rows.
        assertEquals(3, items.childCount)
        (0 until items.childCount).map { items.getChildAt(it) as ChTextView }.first { it.text == "日本語" }.performClick()

        // The plugin's language is set synchronously on the click. The server user's language is
        // updated asynchronously, hence the wait on the next line.
        assertEquals(Language.JAPANESE, SettingsStore.get().language.get())
        StubServerRule.waitUntil { stubs.server().getUserByMemberId("follow-up").get("language").asString == "ja" }
        assertTrue(activity.isFinishing)
    }
}
