/*
 * Carries one frame's capture inputs through the capture pipeline: the activity, its view roots,
 * scaling, Compose details and occlusion naming, with hand-written destructuring, copy, equality
 * and hashing. Each view root is paired by position with a CaptureWindow. The primary constructor
 * wraps every root in a default window, while the secondary constructor takes the windows from a
 * CaptureWindowSet and keeps them. captureWindows is the only mutable state: withCaptureWindows
 * replaces it in place, and copy carries it over only when the copy keeps the very same root
 * instances. Occlusion names resolve through a priority chain that ends at the activity's simple
 * class name.
 */
package com.uxcam.screenshot.capture

import android.app.Activity
import android.os.Build

import com.uxcam.screenaction.models.ViewRootData
import com.uxcam.shared.state.TransitionOcclusionSnapshot

/**
 * Shared request contract passed through the common frame capture pipeline.
 */
class FrameCaptureRequest(
    val activity: Activity,
    viewRoots: List<ViewRootData>,
    val scalingFactor: Float = 1f,
    val hasComposePopups: Boolean = false,
    val targetApi: Int = Build.VERSION.SDK_INT,
    val composeComponents: List<Any> = emptyList(),
    val requirements: ResourceRequirements = ResourceRequirements.default(),
    val occlusionPreferences: OcclusionPreferences = OcclusionPreferences(),
    val screenTagName: String? = null,
    val occlusionScreenName: String? = null,
    val previousScreenName: String? = null,
    val occlusionAliases: List<String> = emptyList(),
    val transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = null,
    val occlusionSnapshotProvider: OcclusionSnapshotProvider? = null,
    val screenContextId: Long? = null,
    val isScreenContextStable: Boolean = true
) {
    /**
     * toList makes a new list, so later changes to the caller's list do not show up in this
     * request.
     */
    val viewRoots: List<ViewRootData> = viewRoots.toList()

    /**
     * Window i wraps viewRoots[i]; withCaptureWindows and copy depend on this positional pairing.
     */
    var captureWindows: List<CaptureWindow> = viewRoots.map { CaptureWindow(rootData = it) }
        private set

    /**
     * The roots come from the window set, and the primary constructor first builds default windows
     * for them. The body then swaps those defaults for the set's own windows.
     */
    constructor(
        activity: Activity,
        captureWindowSet: CaptureWindowSet,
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
    ) : this(
        activity = activity,
        viewRoots = captureWindowSet.windows.map { it.rootData },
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
    ) {
        // Runs after the primary constructor's property initializers, so it overwrites the default
        // windows; toList keeps this request from sharing the set's list.
        this.captureWindows = captureWindowSet.windows.toList()
    }

    /**
     * Stable occlusion lookup names in priority order.
     *
     * Blank or duplicate values are removed.
     */
    fun occlusionLookupNames(): List<String> {
        // Example: occlusionScreenName " Home ", screenTagName "Home", previousScreenName null,
        // aliases ["", "Cart"] gives "Home", "Home", null, "", "Cart". Nulls and blanks are then
        // dropped, and distinct keeps the first of each value, which yields ["Home", "Cart"].
        return listOf(
            primaryOcclusionScreenName(),
            screenTagName,
            previousScreenName
        ).plus(occlusionAliases)
            .mapNotNull { it?.trim()?.takeIf(String::isNotBlank) }
            .distinct()
    }

    /**
     * Preferred tag used when requesting occlusion data.
     */
    fun primaryOcclusionScreenName(): String {
        // The elvis fallback only applies when even the simple class name is blank, for example an
        // anonymous activity class. In that case the untrimmed class name is returned, so the
        // result is never null but may be blank.
        return firstNonBlank(occlusionScreenName, screenTagName, activity.javaClass.simpleName)
            ?: activity.javaClass.simpleName
    }

    internal fun withCaptureWindows(windows: List<CaptureWindow>): FrameCaptureRequest {
        // Roots are matched by position and identity (===), not by equals. A list of the right
        // size whose window wraps an equal but distinct root instance fails with
        // IllegalArgumentException.
        require(windows.size == viewRoots.size && windows.indices.all { windows[it].rootData === viewRoots[it] }) {
            "Capture windows must match the request view roots"
        }

        // Mutates this request and returns the same instance, so every holder of the request sees
        // the new windows.
        captureWindows = windows.toList()
        return this
    }

    /**
     * The componentN functions follow the primary constructor's parameter order, so destructuring
     * works as it would for a data class; captureWindows has no component.
     */
    operator fun component1(): Activity = activity

    operator fun component2(): List<ViewRootData> = viewRoots

    operator fun component3(): Float = scalingFactor

    operator fun component4(): Boolean = hasComposePopups

    operator fun component5(): Int = targetApi

    operator fun component6(): List<Any> = composeComponents

    operator fun component7(): ResourceRequirements = requirements

    operator fun component8(): OcclusionPreferences = occlusionPreferences

    operator fun component9(): String? = screenTagName

    operator fun component10(): String? = occlusionScreenName

    operator fun component11(): String? = previousScreenName

    operator fun component12(): List<String> = occlusionAliases

    operator fun component13(): TransitionOcclusionSnapshot? = transitionOcclusionSnapshot

    operator fun component14(): OcclusionSnapshotProvider? = occlusionSnapshotProvider

    operator fun component15(): Long? = screenContextId

    operator fun component16(): Boolean = isScreenContextStable

    fun copy(
        activity: Activity = this.activity,
        viewRoots: List<ViewRootData> = this.viewRoots,
        scalingFactor: Float = this.scalingFactor,
        hasComposePopups: Boolean = this.hasComposePopups,
        targetApi: Int = this.targetApi,
        composeComponents: List<Any> = this.composeComponents,
        requirements: ResourceRequirements = this.requirements,
        occlusionPreferences: OcclusionPreferences = this.occlusionPreferences,
        screenTagName: String? = this.screenTagName,
        occlusionScreenName: String? = this.occlusionScreenName,
        previousScreenName: String? = this.previousScreenName,
        occlusionAliases: List<String> = this.occlusionAliases,
        transitionOcclusionSnapshot: TransitionOcclusionSnapshot? = this.transitionOcclusionSnapshot,
        occlusionSnapshotProvider: OcclusionSnapshotProvider? = this.occlusionSnapshotProvider,
        screenContextId: Long? = this.screenContextId,
        isScreenContextStable: Boolean = this.isScreenContextStable
    ): FrameCaptureRequest {
        // Going through the primary constructor gives the copy fresh default windows built from
        // its viewRoots.
        val request = FrameCaptureRequest(
            activity,
            viewRoots,
            scalingFactor,
            hasComposePopups,
            targetApi,
            composeComponents,
            requirements,
            occlusionPreferences,
            screenTagName,
            occlusionScreenName,
            previousScreenName,
            occlusionAliases,
            transitionOcclusionSnapshot,
            occlusionSnapshotProvider,
            screenContextId,
            isScreenContextStable
        )
        // Keep the existing capture windows when the copy targets the very same root instances.
        if (viewRoots.hasSameRootIdentitiesAs(this.viewRoots)) {
            // The list reference is shared with the original. When the root count or any root
            // instance differs, the copy keeps its default windows, because the old windows would
            // no longer line up with its roots.
            request.captureWindows = captureWindows
        }
        return request
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FrameCaptureRequest) {
            return false
        }
        // captureWindows is not compared, so requests that differ only in their windows are equal.
        // viewRoots is compared element by element with equals, unlike the identity checks in copy
        // and withCaptureWindows.
        return activity == other.activity &&
            viewRoots == other.viewRoots &&
            scalingFactor == other.scalingFactor &&
            hasComposePopups == other.hasComposePopups &&
            targetApi == other.targetApi &&
            composeComponents == other.composeComponents &&
            requirements == other.requirements &&
            occlusionPreferences == other.occlusionPreferences &&
            screenTagName == other.screenTagName &&
            occlusionScreenName == other.occlusionScreenName &&
            previousScreenName == other.previousScreenName &&
            occlusionAliases == other.occlusionAliases &&
            transitionOcclusionSnapshot == other.transitionOcclusionSnapshot &&
            occlusionSnapshotProvider == other.occlusionSnapshotProvider &&
            screenContextId == other.screenContextId &&
            isScreenContextStable == other.isScreenContextStable
    }

    override fun hashCode(): Int {
        // Hashes the same fields as equals, in the same order, with the usual multiplier of 31.
        // Null values count as 0, and targetApi is added as its raw Int.
        var result = activity.hashCode()
        result = 31 * result + viewRoots.hashCode()
        result = 31 * result + scalingFactor.hashCode()
        result = 31 * result + hasComposePopups.hashCode()
        result = 31 * result + targetApi
        result = 31 * result + composeComponents.hashCode()
        result = 31 * result + requirements.hashCode()
        result = 31 * result + occlusionPreferences.hashCode()
        result = 31 * result + (screenTagName?.hashCode() ?: 0)
        result = 31 * result + (occlusionScreenName?.hashCode() ?: 0)
        result = 31 * result + (previousScreenName?.hashCode() ?: 0)
        result = 31 * result + occlusionAliases.hashCode()
        result = 31 * result + (transitionOcclusionSnapshot?.hashCode() ?: 0)
        result = 31 * result + (occlusionSnapshotProvider?.hashCode() ?: 0)
        result = 31 * result + (screenContextId?.hashCode() ?: 0)
        result = 31 * result + isScreenContextStable.hashCode()
        return result
    }

    override fun toString(): String {
        return "FrameCaptureRequest(activity=$activity, viewRoots=$viewRoots, scalingFactor=$scalingFactor, " +
            "hasComposePopups=$hasComposePopups, targetApi=$targetApi, composeComponents=$composeComponents, " +
            "requirements=$requirements, occlusionPreferences=$occlusionPreferences, " +
            "screenTagName=$screenTagName, occlusionScreenName=$occlusionScreenName, " +
            "previousScreenName=$previousScreenName, occlusionAliases=$occlusionAliases, " +
            "transitionOcclusionSnapshot=$transitionOcclusionSnapshot, " +
            "occlusionSnapshotProvider=$occlusionSnapshotProvider, screenContextId=$screenContextId, " +
            "isScreenContextStable=$isScreenContextStable)"
    }

    private fun firstNonBlank(vararg values: String?): String? {
        // Blank values are skipped and the chosen value is trimmed afterwards, e.g. (null, " ", "
        // A ") gives "A".
        return values.firstOrNull { !it.isNullOrBlank() }?.trim()
    }

    /**
     * Example: [r1, r2] against [r1, r2b], where r2b equals r2 but is a different instance, gives
     * false.
     */
    private fun List<ViewRootData>.hasSameRootIdentitiesAs(other: List<ViewRootData>): Boolean {
        return size == other.size &&
            indices.all { index ->
                this[index] === other[index]
            }
    }
}
