/*
 * Adapts a Kotlin function into a LiveData Observer that passes each value straight to it.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class WallBaseFragmentObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
            other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the same function that equals compares, so equal adapters hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
