// Stand-in for the ad SDK's shared configuration (the SDK is an ad service and is not served): it keeps the site id.
package com.smartadserver.android.library.util

import android.content.Context

class SASConfiguration private constructor() {
  var siteId = 0
    private set

  val isConfigured get() = siteId > 0

  fun configure(context: Context, siteId: Int) {
    this.siteId = siteId
  }

  companion object {
    private val sharedInstance = SASConfiguration()

    fun getSharedInstance() = sharedInstance
  }
}
