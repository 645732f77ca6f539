/*
 * Shows a full-screen unsupported-version error with a close button; the refresh button opens the
 * app's store listing, and either button closes this screen.
 */
package io.channel.plugin.android.feature.error

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dordavel.channel.plugin.android.databinding.ChActivityUnsupportedVersionBinding
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.view.error.ChFullScreenErrorView
import io.channel.plugin.android.view.error.ChannelErrorView

internal class UnsupportedVersionActivity : BaseActivity<ChActivityUnsupportedVersionBinding>() {
    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        with(binding.chFullScreenErrorView) {
            setState(
                ChFullScreenErrorView.State(
                    errorState = ChannelErrorView.State.UnsupportedVersion,
                    showCloseButton = true
                )
            )
            // The refresh action opens the app's Play Store listing instead of reloading, since an
            // unsupported version can only be resolved by updating the app.
            setOnRefreshClickListener {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    // The link is built from this app's own packageName, so the listing shown
                    // matches whichever app hosts this screen.
                    data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                })
                // Finishing after starting the store intent removes this screen from the back
                // stack, so returning from the store does not land on it again.
                finish()
            }
            setOnCloseButtonClickListener {
                finish()
            }
        }
        
        return true
    }
}
