/*
 * Pager adapter that builds one page per file. It inflates the item layout, hooks the activity's
 * tap listener to the photo view, loads the file URL through GlideManager, and uses the page's
 * root view as the page key. Every page is rebuilt on data change.
 */
package io.channel.plugin.android.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dordavel.channel.plugin.android.databinding.ChPluginItemPhotoAlbumBinding
import com.dordavel.channel.plugin.android.manager.GlideManager
import com.dordavel.channel.plugin.android.model.entity.FileMeta
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher

internal class PhotoAlbumPagerAdapter(
    private val context: Context,
    private val fileMetas: List<FileMeta>,
    private val onPhotoTapListener: PhotoViewAttacher.OnPhotoTapListener
) : PagerAdapter() {

    /**
     * Returns null instead of throwing for out-of-range positions.
     */
    fun getItem(position: Int) = fileMetas.getOrNull(position)

    override fun getCount() = fileMetas.size

    override fun getItemPosition(obj: Any): Int {
        // Makes ViewPager treat every existing page as gone on notifyDataSetChanged, so all pages
        // are rebuilt.
        return POSITION_NONE
    }

    /**
     * Matches because instantiateItem returns the root view as the key.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (obj as? View)?.let(container::removeView)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
        val binding = ChPluginItemPhotoAlbumBinding.inflate(layoutInflater, container, false)
        binding.chImagePhotoAlbumPhotoView.apply {
            setOnPhotoTapListener(onPhotoTapListener)
            GlideManager.with(this@PhotoAlbumPagerAdapter.context)
                .load(getItem(position)?.url)
                .cacheOrigin()
                .dontAnimate()
                .into(this)
        }

        // The view must be added to the container here, because destroyItem removes that same
        // object.
        container.addView(binding.root)
        return binding.root
    }
}
