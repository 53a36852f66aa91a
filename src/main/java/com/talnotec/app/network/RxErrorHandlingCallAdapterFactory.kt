/*
 * Delegates adapter creation to the standard RxJava factory and only changes the adapting step.
 */
package com.talnotec.app.network

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.Observable
import java.lang.reflect.Type

/** Wraps the RxJava adapter so every call fails with a [RetrofitException]. */
class RxErrorHandlingCallAdapterFactory : CallAdapter.Factory() {
    private val original = RxJavaCallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val wrapped = original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = wrapped.responseType()
            override fun adapt(call: Call<Any>): Any {
                val adapted = wrapped.adapt(call)
                // Only Observables are remapped; other adapted types keep their original errors.
                return if (adapted is Observable<*>)
                    adapted.onErrorResumeNext { t: Throwable -> Observable.error(RetrofitException.from(t)) }
                else adapted
            }
        }
    }
}
