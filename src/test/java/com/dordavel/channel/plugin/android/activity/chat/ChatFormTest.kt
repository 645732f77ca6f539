/*
 * Fills and submits a bot's form message, going through each kind of field and the bottom sheets
 * some fields open, then reads what the server stored. The form is JSON with six inputs, posted
 * after a bot greeting. Views are found by walking the form row's tree by class through find, and
 * each lookup lays the list out again, so holders rebound after a change are picked up. The server
 * first refuses the malformed email; the test then checks that the error blocks submit until the
 * field changes, and that the second submit completes every group and updates the user's profile.
 */
package com.dordavel.channel.plugin.android.activity.chat

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.StubServerRule
import com.dordavel.channel.plugin.android.enumerate.SocketStatus
import com.dordavel.channel.plugin.android.open.config.BootConfig
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonParser
import io.channel.plugin.android.store.SocketStore
import io.channel.plugin.android.store.UserStore
import io.channel.plugin.android.view.base.ChDatePicker
import io.channel.plugin.android.view.form.ChSelectorField
import io.channel.plugin.android.view.form.ChTextField
import io.channel.plugin.android.view.form.group.CompleteFormGroup
import io.channel.plugin.android.view.form.group.DateFormGroup
import io.channel.plugin.android.view.form.group.DateTimeFormGroup
import io.channel.plugin.android.view.form.group.EmailFormGroup
import io.channel.plugin.android.view.form.group.FormGroup
import io.channel.plugin.android.view.form.group.SingleSelectFormGroup
import io.channel.plugin.android.view.form.group.TextFormGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The 360 by 640 dp screen is what leaves the date-time sheet's Done button needing a scroll into
 * view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ChatFormTest {

    /**
     * JUnit reads rules from public fields or getters, so the annotation goes on the property's
     * getter.
     */
    @get:Rule
    val stubs = StubServerRule()

    /**
     * A pre-order search: the view itself comes first, then each child's subtree in child order. A
     * non-ViewGroup contributes only itself, and the result is empty when nothing matches.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
            ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).find(type) } }
                ?: emptyList())

    /**
     * isShown also checks ancestors, so text inside hidden or gone parents is left out.
     */
    private fun View.texts(): List<String> = find(TextView::class.java).filter { it.isShown }.map { it.text.toString() }

    /** The form message's row as laid out now. */
    private fun formRow(activity: ChatActivity): View {
        val recycler = activity.findViewById<RecyclerView>(R.id.ch_recyclerViewChat)!!
        recycler.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        recycler.layout(0, 0, 1080, 4000)
        // single throws unless exactly one laid-out child is bound to a FormHolder, so the form
        // row must fit inside the 4000 px layout.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .single { recycler.getChildViewHolder(it) is ChatAdapter.FormHolder }
    }

    /**
     * Reified T lets the inline function pass T::class.java. single throws unless the row holds
     * exactly one group of that class or a subclass.
     */
    private inline fun <reified T : FormGroup> group(activity: ChatActivity): T =
        formRow(activity).find(T::class.java).single()

    /**
     * Each field's picker opens as a dialog, so its views are searched from the latest dialog's
     * decor view.
     */
    private fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun aFormIsFilledThroughItsFieldsAndSheetsAndSubmittedOnceTheServerTakesTheEmail() {
        ChannelIO.boot(BootConfig.create(stubs.server().pluginKey).setMemberId("member-form"), null)
        StubServerRule.waitUntil { SocketStore.get().socketState.get() == SocketStatus.READY }
        val chatId = stubs.server().createUserChat(UserStore.get().user.get()!!.id)["id"].asString
        // Only Name, Email and Topic are required. Visit starts empty, while Guests and Arrival
        // come with values that the final check expects back.
        val form = JsonParser.parseString(
            """{"form": {"type": "custom", "inputs": [
              {"label": "Name", "type": "text", "dataType": "string", "bindingKey": "user.profile.name", "required": true},
              {"label": "Email", "type": "text", "dataType": "string", "bindingKey": "user.profile.email", "required": true},
              {"label": "Topic", "type": "singleSelect", "dataType": "string", "options": ["Billing", "Shipping"], "required": true},
              {"label": "Visit", "type": "date", "dataType": "date"},
              {"label": "Guests", "type": "number", "dataType": "number", "value": 3},
              {"label": "Arrival", "type": "datetime", "dataType": "datetime", "value": 1773593100000}]}}"""
        ).asJsonObject
        // The greeting's personId is reused as the bot that sends the form.
        val botId = stubs.server().postBotMessage(chatId, "Hello")["personId"].asString
        // The message id is kept to pick this form out of the server's messages at the end.
        val messageId = stubs.server().postMessage(chatId, "bot", botId, "A few questions", form)["id"].asString

        ChannelIO.openChat(RuntimeEnvironment.getApplication(), chatId)
        val activity = Robolectric.buildActivity(
            ChatActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ).setup().get()
        // The wait for three items ends once both posted messages are in the list.
        StubServerRule.waitUntil { activity.findViewById<RecyclerView>(R.id.ch_recyclerViewChat)!!.adapter!!.itemCount == 3 }
        // A lambda, so that each use looks the button up again in the current row.
        val submit = { formRow(activity).findViewById<View>(R.id.ch_buttonMessageHolderFormSubmit)!! }
        // Submit starts off because the required fields are empty.
        assertFalse(submit().isEnabled)

        group<TextFormGroup>(activity).find(ChTextField::class.java).single().text = "Kim"
        // The bad email is accepted locally; only the server refuses it after submit.
        group<EmailFormGroup>(activity).find(ChTextField::class.java).single().text = "not-an-email"

        // the single-select sheet lists the options, and the pick shows in the field
        group<SingleSelectFormGroup>(activity).find(ChSelectorField::class.java).single().performClick()
        val options = sheet().find(RecyclerView::class.java).single()
        // The wait lets the sheet's list lay out both option rows before they are read.
        StubServerRule.waitUntil { options.childCount == 2 }
        assertEquals(listOf("Billing", "Shipping"), (0 until 2).map { options.getChildAt(it).texts().single() })
        options.getChildAt(1).performClick()
        assertEquals("Shipping", group<SingleSelectFormGroup>(activity).find(ChSelectorField::class.java).single().text)

        // the date picker sets the date field
        group<DateFormGroup>(activity).find(ChSelectorField::class.java).single().performClick()
        // The month argument is zero-based, so 4 shows as 05 in the field.
        sheet().find(ChDatePicker::class.java).single().updateDate(2024, 4, 17)
        sheet().findViewById<View>(R.id.ch_buttonDialogDateConfirm)!!.performClick()
        assertEquals("2024-05-17", group<DateFormGroup>(activity).find(ChSelectorField::class.java).single().text)

        // on a small screen the date-time sheet scrolls to its Done button
        val arrival = group<DateTimeFormGroup>(activity).find(ChSelectorField::class.java).single()
        arrival.performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        ShadowLooper.idleMainLooper()
        val done = sheet().findViewById<View>(R.id.ch_buttonDialogDateConfirm)!!
        // With immediate set, scrolling parents jump at once to bring Done fully into view.
        done.requestRectangleOnScreen(Rect(0, 0, done.width, done.height), true)
        val shown = Rect()
        // A visible rect of Done's full height means no part of it is clipped.
        assertTrue(done.getGlobalVisibleRect(shown) && shown.height() == done.height)
        done.performClick()

        // the server refuses the email: its message shows under the field and submit stays off until it changes
        assertTrue(submit().isEnabled)
        submit().performClick()
        val emailError = { group<EmailFormGroup>(activity).findViewById<TextView>(R.id.ch_textFormGroupError)!! }
        StubServerRule.waitUntil { emailError().isShown }
        assertTrue(emailError().text.contains("must contain @"))
        assertTrue(group<EmailFormGroup>(activity).find(ChTextField::class.java).single().hasError)
        // Submit stays off while the server's error stands on the email field.
        assertFalse(submit().isEnabled)

        group<EmailFormGroup>(activity).find(ChTextField::class.java).single().text = "kim@example.com"
        assertFalse(emailError().isShown)
        // Changing the text hides the error and enables submit again.
        assertTrue(submit().isEnabled)
        submit().performClick()
        // Six complete groups, one per input, show that the form is submitted.
        StubServerRule.waitUntil { formRow(activity).find(CompleteFormGroup::class.java).size == 6 }
        // whole numbers come back as such: the count as 3, the date-time formatted
        assertTrue(formRow(activity).texts().containsAll(listOf("Kim", "kim@example.com", "Shipping", "2024-05-17", "3", arrival.text)))
        // The submit button is hidden once the form is complete.
        assertFalse(submit().isShown)

        val sent = stubs.server().getMessages(chatId).map { it.asJsonObject }.single { it["id"].asString == messageId }
            .getAsJsonObject("form")
        // submittedAt on the stored form marks it as submitted.
        assertTrue(sent.has("submittedAt"))
        // Every stored value is a string: Guests as 3, not 3.0, and Arrival as the same
        // millisecond value it was posted with.
        assertEquals(
            listOf("Kim", "kim@example.com", "Shipping", "2024-05-17", "3", "1773593100000"),
            sent.getAsJsonArray("inputs").map { it.asJsonObject["value"].asString }
        )
        // Email's binding key, user.profile.email, carries the submitted value into the user's
        // stored profile.
        assertEquals("kim@example.com", stubs.server().getUserByMemberId("member-form").getAsJsonObject("profile")["email"].asString)
    }
}
