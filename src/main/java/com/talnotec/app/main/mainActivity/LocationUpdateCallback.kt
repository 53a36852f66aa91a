package com.talnotec.app.main.mainActivity

import android.util.Log
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/** Keeps location updates flowing so the geofences get fresh positions; the fixes are only logged. */
class LocationUpdateCallback : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        Log.v("LocationUpdate", result.lastLocation.toString())
    }
}
