/*
 * Treats a null collection as empty; callable statically from Java.
 */
package com.talnotec.app.utility

object CollectionUtils {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
