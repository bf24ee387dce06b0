/*
 * Stand-in for React Native's CatalystInstance, the native bridge to the JavaScript engine, both
 * Android-only native libraries that cannot run here. getJSModule hands out a stand-in JavaScript
 * side: each call on a JavaScript module (RCTEventEmitter.receiveEvent, RCTDeviceEventEmitter.emit)
 * is printed and recorded in CALLS. The native modules that it is created with are found by type
 * or name, and every queue (UI, native modules, JavaScript) runs on the main looper through React
 * Native's own queue classes. Every other bridge call does nothing.
 */
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import com.facebook.react.bridge.queue.MessageQueueThreadSpec;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.react.turbomodule.core.interfaces.JSCallInvokerHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class StandInCatalystInstance implements CatalystInstance {
  /** Every call that reached the JavaScript side, as "Module.method [arguments]". */
  public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

  private final Collection<NativeModule> nativeModules;
  private final ReactQueueConfiguration queueConfiguration = ReactQueueConfigurationImpl.create(
      ReactQueueConfigurationSpec.builder().setJSQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec())
          .setNativeModulesQueueThreadSpec(MessageQueueThreadSpec.mainThreadSpec()).build(),
      e -> { throw new RuntimeException(e); });

  private StandInCatalystInstance(Collection<NativeModule> nativeModules) {
    this.nativeModules = nativeModules;
  }

  public static CatalystInstance create(Collection<NativeModule> nativeModules) {
    return new StandInCatalystInstance(nativeModules);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> module) {
    // Each call builds a new proxy, so two calls for the same module give objects that are not
    // equal. React Native's own bridge instead keeps one proxy per module class and sends each
    // call on to the JavaScript engine.
    return (T) Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[] {module}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
            ? System.identityHashCode(proxy) : module.getSimpleName();
      }
      String call = module.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args);
      CALLS.add(call);
      System.out.println("JS <- " + call);
      return null;
    });
  }

  @Override
  public ReactQueueConfiguration getReactQueueConfiguration() {
    return queueConfiguration;
  }

  @Override
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : nativeModules) {
      if (nativeModuleInterface.isInstance(module)) {
        return nativeModuleInterface.cast(module);
      }
    }
    return null;
  }

  @Override
  public NativeModule getNativeModule(String moduleName) {
    for (NativeModule module : nativeModules) {
      if (module.getName().equals(moduleName)) {
        return module;
      }
    }
    return null;
  }

  @Override
  public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
    return getNativeModule(nativeModuleInterface) != null;
  }

  @Override
  public Collection<NativeModule> getNativeModules() {
    return nativeModules;
  }

  @Override public void runJSBundle() {}
  @Override public boolean hasRunJSBundle() { return false; }
  @Override public String getSourceURL() { return null; }
  @Override public void invokeCallback(int callbackID, NativeArrayInterface arguments) {}
  @Override public void callFunction(String module, String method, NativeArray arguments) {}
  @Override public void destroy() {}
  /**
   * This always reports false, even after destroy() has been called, whereas React Native's bridge
   * reports true once it has been destroyed.
   */
  @Override public boolean isDestroyed() { return false; }
  @Override public void initialize() {}
  @Override public JSIModule getJSIModule(JSIModuleType moduleType) { return null; }
  @Override public void extendNativeModules(NativeModuleRegistry modules) {}
  @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
  @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {}
  @Override public void registerSegment(int segmentId, String path) {}
  @Override public void setGlobalVariable(String propName, String jsonValue) {}
  @Override public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
  @Override public void addJSIModules(List<JSIModuleSpec> jsiModules) {}
  @Override public JSCallInvokerHolder getJSCallInvokerHolder() { return null; }
  @Override public void setTurboModuleManager(JSIModule getter) {}
  @Override public void handleMemoryPressure(int level) {}
  @Override public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {}
  @Override public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {}
  @Override public void loadScriptFromDeltaBundle(String sourceURL, NativeDeltaClient deltaClient, boolean loadSynchronously) {}
  @Override public void setSourceURLs(String deviceURL, String remoteURL) {}
}
