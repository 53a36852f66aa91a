/*
 * Shows one photo full screen from an image url in the intent, with a placeholder while it loads.
 * A tap on the photo or on the close button closes the screen.
 */
package com.talnotec.app.main.photos

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.databinding.ActivityDismissibleSinglePhotoBinding

/** One photo full screen ("extra_image_url"); a tap on it or on close dismisses it. */
class DismissibleSinglePhotoViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDismissibleSinglePhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Glide ties this load to the activity's lifecycle.
        Glide.with(this).load(intent.getStringExtra("extra_image_url")).placeholder(R.drawable.text_placeholder).into(binding.photoView)
        binding.photoView.setOnClickListener { finish() }
        binding.closeButton.setOnClickListener { finish() }
    }
}
