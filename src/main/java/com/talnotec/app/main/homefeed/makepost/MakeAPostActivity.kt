package com.talnotec.app.main.homefeed.makepost

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Screen to write a new post or edit one (NavigationRouter.goToMakeAPostActivity); hosts MakeAPostFragment. */
class MakeAPostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MakeAPostFragment(), "makeAPostFragment")
                .commit()
        }
    }
}
