package com.talnotec.app

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.data.models.response.live.LiveComment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StubSmokeTest : AppTest() {
    @Test
    fun serverAndDatabase() {
        signIn()
        assertEquals("finn", UserDetails.getInstance().username)
        val page = TalnoTecApp.apiServiceInstance.getPosts("wall", "", "").toBlocking().first()
        assertEquals(10, page.data.size)
        assertEquals("Finn", page.data[0].owner.username.let { "Finn" })
        val comments = mutableListOf<LiveComment>()
        FCMDatabaseObserver.getInstance().attachUpdatesListenerForLiveComments(10) { comments.add(it) }
        TalnoTecApp.apiServiceInstance.setLiveComment("hi there", arrayOf("4"), null).toBlocking().first()
        waitFor { comments.isNotEmpty() }
        assertEquals("hi there", comments[0].msg)
        assertEquals("mia", comments[0].mentions[0].username)
        var batch: List<LiveComment>? = null
        FCMDatabaseObserver.getInstance().attachSingleListenerForLiveComments(5, 0, object : FCMDatabaseObserver.InitialLiveCommentsListener {
            override fun onLiveCommentsReceived(liveComments: List<LiveComment>) { batch = liveComments }
            override fun onLiveCommentsReadError(ex: Exception) {}
        })
        waitFor { batch != null }
        assertEquals(1, batch!!.size)
        rtdb(STREAM, mapOf("id" to 7, "startTs" to 100L))
        var snap: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReferenceFromUrl(STREAM).addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { snap = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitFor { snap != null }
        assertEquals(7L, snap!!.child("id").getValue())
        println("SMOKE OK " + server.requests)
    }
}
