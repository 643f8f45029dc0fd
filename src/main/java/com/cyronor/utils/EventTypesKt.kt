/*
 * Sends an event name and an optional payload to JavaScript through React Native's
 * RCTDeviceEventEmitter. A debug log entry is written before and after the emit.
 */
@file:JvmName("EventTypesKt")

package com.cyronor.utils

import android.util.Log

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

fun prepareEvent(reactContext: ReactContext, eventName: String, event: Any?) {
    Log.d("prepareEvent", "Sending $eventName")
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(
            eventName,
            event
        )
    Log.d("prepareEvent", "Event $eventName sent")
}
