/*
 * Defines the string names of banner, interstitial, rewarded and native ad events and sends a
 * payload to JavaScript through React Native's device event emitter. The enum and the function are
 * independent: prepareEvent takes any event name string, so it does not check names against the
 * enum.
 */
package com.cyronor.utils

import android.util.Log

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Each constant's event string is the exact name JavaScript listeners subscribe to, so changing
 * one silently disconnects those subscribers.
 */
enum class EventTypes(val event: String) {
    // Banner
    BANNER_AD_LOADED("onBannerAdLoaded"),
    BANNER_AD_FAILED_TO_LOAD("onBannerAdFailedToLoad"),
    BANNER_AD_CLICKED("onBannerAdClicked"),
    BANNER_AD_EXPANDED("onBannerAdExpanded"),
    BANNER_AD_COLLAPSED("onBannerAdCollapsed"),
    BANNER_AD_CLOSED("onBannerAdClosed"),
    BANNER_AD_RESIZED("onBannerAdResized"),
    BANNER_AD_VIDEO_EVENT("onBannerAdVideoEvent"),

    // Interstitial
    INTERSTITIAL_AD_LOADED("onInterstitialAdLoaded"),
    INTERSTITIAL_AD_FAILED_TO_LOAD("onInterstitialAdFailedToLoad"),
    INTERSTITIAL_AD_SHOWN("onInterstitialAdShown"),
    INTERSTITIAL_AD_FAILED_TO_SHOW("onInterstitialAdFailedToShow"),
    INTERSTITIAL_AD_DISMISSED("onInterstitialAdDismissed"),
    INTERSTITIAL_AD_CLICKED("onInterstitialAdClicked"),
    INTERSTITIAL_AD_VIDEO_EVENT("onInterstitialAdVideoEvent"),

    //Rewarded
    REWARDED_VIDEO_AD_LOADED("onRewardedVideoAdLoaded"),
    REWARDED_VIDEO_AD_FAILED_TO_LOAD("onRewardedVideoAdFailedToLoad"),
    REWARDED_VIDEO_AD_SHOWN("onRewardedVideoAdShown"),
    REWARDED_VIDEO_AD_FAILED_TO_SHOW("onRewardedVideoAdFailedToShow"),
    REWARDED_VIDEO_AD_CLICKED("onRewardedVideoAdClicked"),
    REWARDED_VIDEO_AD_CLOSED("onRewardedVideoAdClosed"),
    REWARD_RECEIVED("onRewardReceived"),
    REWARDED_VIDEO_EVENT("onRewardedVideoEvent"),
    REWARDED_VIDEO_END_CARD_DISPLAYED("onRewardedVideoEndCardDisplayed"),

    //Native
    NATIVE_AD_LOADED("onNativeAdLoaded"),
    NATIVE_AD_FAILED_TO_LOAD("onNativeAdFailedToLoad");
}

/**
 * Looks up the RCTDeviceEventEmitter JavaScript module from the given context and emits the
 * payload under eventName; a null event is passed through unchanged. A "Sending" log line without
 * a matching "sent" line shows that the lookup or emit threw.
 */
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
