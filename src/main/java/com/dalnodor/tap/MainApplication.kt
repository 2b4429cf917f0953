package com.dalnodor.tap

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import java.io.IOException
import java.util.Collections
import unnamed.AppReleaseLevel
import unnamed.IndexedProvider
import unnamed.ModulePackages
import unnamed.NativeEntryPoint
import unnamed.PackageSource
import unnamed.Preconditions
import unnamed.PreviewFeatureFlags
import unnamed.StableFeatureFlags
import unnamed.StartupState
import unnamed.UnreachableCode

class MainApplication : Application() {

  val reactHost: Lazy<Any> = lazy(IndexedProvider(11, this))

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase() gives "STABLE"; if valueOf rejects it, the level still falls back to
    // STABLE, so it is always set before the when below reads it.
    StartupState.releaseLevel = try {
      AppReleaseLevel.valueOf("stable".uppercase())
    } catch (ignored: IllegalArgumentException) {
      AppReleaseLevel.STABLE
    }

    // If SoLoader fails with IOException, the error is handed off and the flag override, native
    // load and edge-to-edge setup are all skipped.
    try {
      SoLoader.setExternalSoMapping(OpenSourceMergedSoMapping)
      SoLoader.init(this, SO_LOADER_INIT_FLAGS)
    } catch (e: IOException) {
      Preconditions.rethrowUnchecked(e)
      return
    }

    // Feature flag provider chosen by the release level's position.
    val newValue = when (StartupState.releaseLevel.ordinal) {
      0 -> StableFeatureFlags(0)
      1 -> PreviewFeatureFlags(0)
      2 -> PreviewFeatureFlags(1)
      // An ordinal outside 0..2 throws, so the override and every step after it are skipped.
      else -> throw NoWhenBranchMatchedException()
    }
    ReactNativeFeatureFlagsCxxInterop.override(newValue)

    NativeEntryPoint.load()

    setEdgeToEdgeFeatureFlagOn()

    // The listener list is built once and cached in StartupState.lifecycleListeners. Each package
    // adds an empty list, so a list built here is empty and hasNext() is false.
    var listeners: Iterable<*>? = StartupState.lifecycleListeners
    if (listeners == null) {
      // Reading the field makes sure the package list is initialized.
      ModulePackages.lazyList
      val collected = ArrayList<Any?>()
      for (modulePackage in PackageSource.getAll()) {
        modulePackage.createLifecycleListeners()
        collected.addAll(Collections.emptyList<Any?>())
      }
      StartupState.lifecycleListeners = collected
      listeners = collected
    }
    val iterator = listeners.iterator()
    if (iterator.hasNext()) {
      throw UnreachableCode.nextError(iterator)
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Same lazy build as in onCreate; whichever callback runs first fills the cache.
    var listeners: Iterable<*>? = StartupState.lifecycleListeners
    if (listeners == null) {
      // Reading the field makes sure the package list is initialized.
      ModulePackages.lazyList
      val collected = ArrayList<Any?>()
      for (modulePackage in PackageSource.getAll()) {
        modulePackage.createLifecycleListeners()
        collected.addAll(Collections.emptyList<Any?>())
      }
      StartupState.lifecycleListeners = collected
      listeners = collected
    }
    val iterator = listeners.iterator()
    if (iterator.hasNext()) {
      throw UnreachableCode.nextError(iterator)
    }
  }

  companion object {
    /**
     * Zero passes no SoLoader init options.
     */
    const val SO_LOADER_INIT_FLAGS = 0
  }
}
