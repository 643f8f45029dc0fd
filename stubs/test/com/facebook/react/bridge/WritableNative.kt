// Stand-ins for React Native's JNI-backed WritableNativeMap and WritableNativeArray, whose native library can't load
// on a desktop JVM; on the test class path only, they hand their work on to React Native's JavaOnlyMap and JavaOnlyArray.
package com.facebook.react.bridge

class WritableNativeMap : JavaOnlyMap()

class WritableNativeArray : JavaOnlyArray()
