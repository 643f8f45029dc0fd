/*
 * Process-wide mutable map of native ad elements keyed by string.
 */
package com.cyronor.utils

import com.smartadserver.android.library.model.SASNativeAdElement

object SmartDisplaySingleton {
    val nativeAdElements: MutableMap<String, SASNativeAdElement> = mutableMapOf()
}
