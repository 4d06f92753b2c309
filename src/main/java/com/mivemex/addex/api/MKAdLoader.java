/*
 * Static gateway that loads the ad implementation at run time and forwards requests to it by
 * reflection. init copies a bundled asset into a private folder, loads a class from it with
 * DexClassLoader and builds one instance through its Context constructor. loadAd wraps the request
 * in a list and invokes that instance's loadAd method. init must run first, because loadAd throws
 * when no instance exists. The helpers print their failures and return null or do nothing instead
 * of throwing.
 */
package com.mivemex.addex.api;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 广告加载器
 */
public class MKAdLoader {
  /**
   * Shared by all callers. The fields are volatile so that the unlocked null check in init sees a
   * value set by another thread.
   */
  private static volatile Class loaderClass = null;
  private static volatile Object loaderInstance = null;
  private static ReentrantLock loaderLock = new ReentrantLock();

  private static Class loadLoaderClass(Context context) {
    Class loaderClass = null;
    File dexf = new File(context.getDir("zza", Context.MODE_PRIVATE), "com.mivemex.ad.dex");
    try (BufferedInputStream i = new BufferedInputStream(context.getAssets().open("adassets-v1.0.4.dat"));
        OutputStream o = new BufferedOutputStream(new FileOutputStream(dexf))) {
      byte[] buf = new byte[8192];
      int c = 0;
      // Copies in 8192-byte blocks; read returns -1 at the end, which stops the loop.
      while ((c = i.read(buf, 0, buf.length)) > 0) {
        o.write(buf, 0, c);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    File dex2opt = context.getDir("zzb", Context.MODE_PRIVATE);
    // The app's class loader is the parent, so classes the loaded code names that the app already
    // has are taken from the app.
    DexClassLoader dexClassloader = new DexClassLoader(dexf.getAbsolutePath(), dex2opt.getAbsolutePath(), null, context.getClassLoader());
    try {
      loaderClass = dexClassloader.loadClass("com.mivemex.adsdk.kit.APIAdLoader");
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return loaderClass;
  }

  private static Object createLoader(Class loaderClass, Context context) {
    Object o = null;
    try {
      Constructor c = loaderClass.getConstructor(new Class[] {Context.class});
      o = c.newInstance(new Object[] {context});
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return o;
  }

  private static void invokeLoadAd(Class loaderClass, Object loaderInstance, List<MKAd> ads, int maxTimeout, Context context) {
    try {
      loaderClass.getMethods();
      Method m = loaderClass.getDeclaredMethod("loadAd", new Class[] {List.class, int.class, Context.class});
      m.setAccessible(true);
      m.invoke(loaderInstance, new Object[] {ads, maxTimeout, context});
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 初始化广告SDK
   *
   * @param context
   */
  public static void init(Context context) {
    if (loaderInstance == null) {
      loaderLock.lock();
      // Checked again under the lock, so two threads that both saw null build only one instance.
      if (loaderInstance == null) {
        loaderClass = loadLoaderClass(context);
        // If loaderClass is null, getConstructor throws inside createLoader and the error is
        // caught. loaderInstance then stays null, and the next loadAd throws.
        loaderInstance = createLoader(loaderClass, context);
      }
      loaderLock.unlock();
    }
  }

  /**
   * 去初始化广告SDK
   */
  public static void fini() {
  }

  /**
   * 请求广告内容
   *
   * @param ad         请求广告
   * @param maxTimeout 最大等待超时时间
   * @param context
   */
  public static void loadAd(MKAd ad, int maxTimeout, Context context) throws IllegalAccessException {
    // Wraps the single ad in a one-element list for the list overload.
    List<MKAd> ads = new ArrayList<MKAd>(1);
    ads.add(ad);
    loadAd(ads, maxTimeout, context);
  }

  /**
   * 请求广告内容
   *
   * @param ads        一组请求广告
   * @param maxTimeout 最大等待超时时间
   * @param context
   */
  public static void loadAd(List<MKAd> ads, int maxTimeout, Context context) throws IllegalAccessException {
    // Only the instance is checked; init sets it only after the class has been loaded.
    if (loaderInstance == null) {
      throw new IllegalAccessException("not initialized");
    }
    invokeLoadAd(loaderClass, loaderInstance, ads, maxTimeout, context);
  }
}
