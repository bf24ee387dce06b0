/*
 * Stand-in for React Native's WritableNativeMap, which keeps its entries in native memory through
 * a library that cannot load on the JVM. Arguments.createMap builds this class; here it keeps its
 * entries in JavaOnlyMap's Java map, which also prints them.
 */
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
