/*
 * A top-level function named after the class lets callers write FrameCaptureRequest(activity,
 * windows) with a plain list of capture windows. It wraps the list in a CaptureWindowSet and
 * delegates to the secondary constructor, which derives the view roots from the windows and keeps
 * the windows themselves.
 */
package com.uxcam.screenshot.capture

import android.app.Activity
import android.os.Build

import com.uxcam.shared.state.TransitionOcclusionSnapshot

/**
 * Its second parameter is a List<CaptureWindow>, not a List<ViewRootData>, so a call is resolved
 * to this function or to the primary constructor by the type of that list.
 */
fun FrameCaptureRequest(
    activity: Activity,
    captureWindows: List<CaptureWindow>,
    scalingFactor: Float = 1f,
    hasComposePopups: Boolean = false,
    targetApi: Int = Build.VERSION.SDK_INT,
    composeComponents: List<Any> = emptyList(),
    requirements: ResourceRequirements = ResourceRequirements.default(),
    occlusionPreferences: OcclusionPreferences = OcclusionPreferences(),
    screenTagName: String? = null,
    occlusionScreenName: String? = null,
    previousScreenName: String? = null,
    occlusionAliases: List<String> = emptyList(),
    transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
    occlusionSnapshotProvider: OcclusionSnapshotProvider? = null,
    screenContextId: Long? = null,
    isScreenContextStable: Boolean = true
): FrameCaptureRequest {
    // The named captureWindowSet argument selects the secondary constructor, and every other
    // argument is passed through unchanged.
    return FrameCaptureRequest(
        activity = activity,
        captureWindowSet = CaptureWindowSet(captureWindows),
        scalingFactor = scalingFactor,
        hasComposePopups = hasComposePopups,
        targetApi = targetApi,
        composeComponents = composeComponents,
        requirements = requirements,
        occlusionPreferences = occlusionPreferences,
        screenTagName = screenTagName,
        occlusionScreenName = occlusionScreenName,
        previousScreenName = previousScreenName,
        occlusionAliases = occlusionAliases,
        transitionOcclusionSnapshot = transitionOcclusionSnapshot,
        occlusionSnapshotProvider = occlusionSnapshotProvider,
        screenContextId = screenContextId,
        isScreenContextStable = isScreenContextStable
    )
}
