/*
 * Describes a circular geofence by key, centre coordinates and radius, together with the
 * notifications tied to it.
 */
package com.talnotec.app.data.models.authentication

data class GeoFenceObject(
        val key: String,
        val lat: Double,
        val lng: Double,
        val radius: Int,
        val ntfs: Array<GeoFenceNtfMessage>) {

    // compares the notifications by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GeoFenceObject

        if (key != other.key) return false
        if (lat != other.lat) return false
        if (lng != other.lng) return false
        if (radius != other.radius) return false
        if (!ntfs.contentEquals(other.ntfs)) return false

        return true
    }

    /**
     * Built from the same fields as equals, using contentHashCode for the array, so objects that
     * are equal by content hash alike; the default data-class versions would use the array's
     * identity instead.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + radius
        result = 31 * result + ntfs.contentHashCode()
        return result
    }
}
