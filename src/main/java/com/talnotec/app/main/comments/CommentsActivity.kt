/*
 * Hosts a CommentsFragment for one post inside the BaseActivity shell. The post's asset id and its
 * fan flag come from the launching intent, and the fan flag picks the navigation drawer item. A
 * successful make-a-post result either passes the edited photos to the fragment or closes the
 * screen. The companion holds static LiveData holders, one set for home posts and one for fan
 * posts, which outlive any single activity instance.
 */
package com.talnotec.app.main.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import com.talnotec.app.R
import com.talnotec.app.main.homefeed.makepost.MakeAPostFragment
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter

class CommentsActivity : BaseActivity() {

    companion object {

        var homeCommentsLikesNumber: MutableLiveData<Long> = MutableLiveData()
        var homeCommentsLikedHeart: MutableLiveData<Boolean> = MutableLiveData()
        var homeLastCommentTimestamp: MutableLiveData<Long> = MutableLiveData()
        var homeNumberOfViews: MutableLiveData<Long> = MutableLiveData()
        var homeCommentsNumber: MutableLiveData<Long> = MutableLiveData()
        var fanCommentsLikesNumber: MutableLiveData<Long> = MutableLiveData()
        var fanLastCommentTimestamp: MutableLiveData<Long> = MutableLiveData()
        var fanNumberOfViews: MutableLiveData<Long> = MutableLiveData()
        var fanCommentsLikedHeart: MutableLiveData<Boolean> = MutableLiveData()
        var fanCommentsNumber: MutableLiveData<Long> = MutableLiveData()
        var homeSelectedPostId = MutableLiveData<String>()
        var fanSelectedPostId = MutableLiveData<String>()
    }

    /**
     * Assigned in onCreate, so it is set before onActivityResult can use it.
     */
    private lateinit var commentsFragment: CommentsFragment

    private var isFanPost = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the flag is already set if the base class asks for the
        // drawer item id during its own setup.
        isFanPost = intent.getBooleanExtra("is_fan_extra", false)

        super.onCreate(savedInstanceState)

        // A missing assetId extra is passed on as null.
        commentsFragment = CommentsFragment.newInstance(
            intent.getStringExtra("assetId"),
            isFanPost
        )
        addFragment(commentsFragment, childFragmentTag)

    }

    override fun getToolbarTitle(): String = resources.getString(R.string.comments)

    /**
     * For fan posts the id depends on NavigationDrawerFragment.isPremiumWall(); every other post
     * gets 0.
     */
    override fun getNavigationDrawerItemId(): Int {
        return if (isFanPost) {
            if (NavigationDrawerFragment.isPremiumWall()) {
                14
            } else {
                13
            }
        } else {
            0
        }
    }

    override fun getChildFragmentTag() = COMMENTS_FRAGMENT_TAG

    /**
     * The extended bottom margin is applied whatever isVisible is, and the safe cast makes this a
     * no-op when the container's layout params are not FrameLayout.LayoutParams.
     */
    override fun setMusicGifVisibility(isVisible: Boolean) {
        super.setMusicGifVisibility(isVisible)
        (binding.musicPlayingContainer.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin =
            resources.getDimension(R.dimen.music_playing_image_extended_padding).toInt()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only a successful make-a-post result is handled: edited photos update the post in
            // place, and a result without them closes the screen.
            requestCode == NavigationRouter.MAKE_A_POST_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                if (data?.getStringExtra(MakeAPostFragment.EDITED_PHOTOS) != null) {
                    commentsFragment.updateEditedPost(data.getStringExtra(MakeAPostFragment.EDITED_PHOTOS))
                } else {
                    finish()
                }
            }
        }
    }

}
