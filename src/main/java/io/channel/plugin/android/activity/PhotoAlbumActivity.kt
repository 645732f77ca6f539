/*
 * Full-screen photo viewer that reads a batch of images from PhotoAlbumStorage by the integer key
 * in its extras and opens a pager at the attachment whose id matches the given one. It shows the
 * page as "current/total". Copy-link and download both act on the adapter item at the pager's
 * current index. A tap on or outside a photo fades an overlay layout in or out. menuVisible
 * records which way the overlay is heading and is flipped when each fade starts, not when the tap
 * arrives. Setup returns false when an extra or the stored list is missing, or the list is empty.
 */
package io.channel.plugin.android.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.viewpager.widget.ViewPager
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity
import com.dordavel.channel.plugin.android.databinding.ChPluginActivityPhotoAlbumBinding
import com.dordavel.channel.plugin.android.enumerate.Transition
import com.dordavel.channel.plugin.android.model.entity.FileMeta
import com.dordavel.channel.plugin.android.model.rest.File
import com.dordavel.channel.plugin.android.util.IntentUtils
import com.dordavel.channel.plugin.android.util.ResUtils
import com.dordavel.channel.plugin.android.util.UIUtils
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher
import io.channel.plugin.android.base.view.BaseActivity
import io.channel.plugin.android.extension.applyWindowSystemBarPadding
import io.channel.plugin.android.extension.ifTrue
import io.channel.plugin.android.extension.orElse

internal class PhotoAlbumActivity : BaseActivity<ChPluginActivityPhotoAlbumBinding>(),
    PhotoViewAttacher.OnPhotoTapListener {

    companion object {
        /**
         * Length in milliseconds of each overlay fade.
         */
        private const val ANIMATION_DURATION = 200L
    }

    /**
     * Assigned only in setupViewPager, so copyLink, download and the page listener all depend on
     * setup having reached that call.
     */
    private lateinit var photoAlbumPagerAdapter: PhotoAlbumPagerAdapter

    /**
     * True while the overlay is shown or fading in; the animator listener flips it, so a tap only
     * starts the fade.
     */
    private var menuVisible: Boolean = true

    override fun onActivityCreate(savedInstanceState: Bundle?): Boolean {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(ResUtils.getThemedColor(context, R.color.ch_bgtxt_absolute_black_dark)),
            navigationBarStyle = SystemBarStyle.dark(ResUtils.getThemedColor(context, R.color.ch_bgtxt_absolute_black_dark))
        )
        // Each missing extra ends setup with false before any view is touched.
        val galleryKey = getInt("storageId") ?: return false
        val attachmentId = getString("attachementId") ?: return false
        // getFiles yields null when the key is not the most recent save, so an outdated key also
        // ends setup.
        val fileList = PhotoAlbumStorage.getFiles(galleryKey) ?: return false
        if (fileList.isEmpty()) return false

        val initIndex = fileList.findInitIndex(attachmentId)

        // Top and bottom padding keep the overlay clear of the system bars that enableEdgeToEdge
        // draws under.
        binding.chLayoutPhotoAlbum.applyWindowSystemBarPadding(
            applyTopPadding = true,
            applyBottomPadding = true
        )
        setupViewPager(initIndex, fileList)
        setupClickListeners()
        return true
    }

    override fun onDestroy() {
        // Detaching drops the adapter, which holds this activity as both its context and its tap
        // listener.
        binding.chViewPagerPhotoAlbum.adapter = null
        super.onDestroy()
    }

    /**
     * For ids [a, b, c] and id "b" the result is 1; an unknown id gives -1 from indexOfFirst,
     * takeIf turns it into null, and the start index falls back to 0.
     */
    private fun List<FileMeta>.findInitIndex(id: String) =
        indexOfFirst { it.id == id }.takeIf { it >= 0 }.orElse(0)

    private fun setupViewPager(initIndex: Int, fileMetas: List<File>) {
        binding.chViewPagerPhotoAlbum.apply {
            adapter = PhotoAlbumPagerAdapter(
                context = this@PhotoAlbumActivity,
                fileMetas = fileMetas,
                onPhotoTapListener = this@PhotoAlbumActivity
            ).also { photoAlbumPagerAdapter = it }
            // Set after the adapter is attached so the index is checked against a real page count.
            currentItem = initIndex
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Makes only the first settled scroll report, with zero offset, forward its
                // position to onPageSelected; later scrolls skip it.
                private var init = true

                @SuppressLint("SetTextI18n")
                override fun onPageScrolled(position: Int, offset: Float, offsetPixel: Int) {
                    if (init && offset == 0f && offsetPixel == 0) {
                        onPageSelected(position)
                        init = false
                    }
                    // Runs on every scroll callback, so at index 2 of 5 files the label reads
                    // "3/5".
                    binding.chTextPhotoAlbumPageInfo.text = "${position + 1}/${photoAlbumPagerAdapter.count}"
                }
            })
        }
    }

    private fun setupClickListeners() {
        binding.apply {
            chButtonPhotoAlbumClose.setOnClickListener { finish() }
            chButtonPhotoAlbumCopyLink.setOnClickListener { copyLink() }
            chButtonPhotoAlbumDownload.setOnClickListener { download() }
        }
    }

    private fun copyLink() {
        runCatching {
            // An out-of-range index yields null; throwing sends it, like any clipboard error, to
            // the failure toast.
            val fileMeta = photoAlbumPagerAdapter.getItem(binding.chViewPagerPhotoAlbum.currentItem)
                ?: throw IllegalStateException("FileMeta is null")
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("text", fileMeta.url)
            clipboardManager.setPrimaryClip(clipData)
        }.onSuccess {
            UIUtils.showToast(this, ResUtils.getString(this, "ch.photo.url_copied_to_clipboard"))
        }.onFailure {
            UIUtils.showToast(this, ResUtils.getString(this, "ch.photo.read_file_info_failed"))
        }
    }

    private fun download() {
        // When no item is at the current index, nothing happens and no toast is shown.
        photoAlbumPagerAdapter.getItem(binding.chViewPagerPhotoAlbum.currentItem)?.let { file ->
            IntentUtils.setNextActivity(this, DownloadActivity::class.java)
                .putExtra("url", file.url)
                .putExtra("filename", file.name)
                .putExtra("EXTRA_TYPE", "image")
                .setTransition(Transition.NONE)
                .startActivity()
        }
    }

    override fun onPhotoTap(view: View?, x: Float, y: Float) {
        animateOverlay()
    }

    override fun onOutsidePhotoTap() {
        animateOverlay()
    }

    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            menuVisible = !menuVisible
            // if menu visible now, draw immediately
            if (menuVisible) binding.chLayoutPhotoAlbumImage.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animator: Animator) {
            // if menu invisible now, draw after animation end
            binding.chLayoutPhotoAlbumImage.visibility =
                if (menuVisible) View.VISIBLE else View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    private fun animateOverlay() {
        // A visible overlay fades to alpha 0 and a hidden one to 1.
        val alpha = menuVisible.ifTrue(0f, 1f)
        binding.chLayoutPhotoAlbumImage.animate()
            .alpha(alpha)
            .setDuration(ANIMATION_DURATION)
            .setListener(animatorListener).start()
    }
}
