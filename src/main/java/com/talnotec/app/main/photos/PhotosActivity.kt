/*
 * Hosts the photos grid in the base activity's drawer and toolbar, reusing a fragment already held
 * under the photos tag, and passes an incoming asset id to it before it is added.
 */
package com.talnotec.app.main.photos

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

/** The photo gallery (route /photos); an "assetId" extra opens that photo. */
class PhotosActivity : BaseActivity() {

    override fun getToolbarTitle(): String = resources.getString(R.string.item_photos).uppercase(Locale.ENGLISH)

    override fun getNavigationDrawerItemId(): Int = 5

    override fun getChildFragmentTag(): String = PHOTOS_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is built when the activity is already finishing after super.onCreate.
        if (isFinishing) return
        val photosFragment = getFragmentWithTag(childFragmentTag) as? PhotosFragment ?: PhotosFragment()
        intent.getStringExtra("assetId")?.let { photosFragment.handleAssetId(it) }
        clearAssetId()
        addFragment(photosFragment, childFragmentTag)
    }
}
