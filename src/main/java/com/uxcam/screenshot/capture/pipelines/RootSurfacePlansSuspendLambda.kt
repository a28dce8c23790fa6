package com.uxcam.screenshot.capture.pipelines

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend block used by [PixelCopyCapturePipeline.drawOverlayWindows] that builds
 * the surface-view render plans for a single classified overlay root.
 */
@Suppress("unused")
internal class RootSurfacePlansSuspendLambda(
  private val pipeline: PixelCopyCapturePipeline,
  private val classifiedOverlayRoot: PixelCopyCapturePipeline.ClassifiedViewRoot,
  private val findBackedViewsForRender: (View) -> List<View>,
  private val collectOverlayPatchRects: (View, View) -> List<Rect>,
  completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
  (CoroutineScope, Continuation<List<PixelCopyCapturePipeline.SurfaceViewRenderPlan>>) -> Any? {
  var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    // label is never advanced in this block, so there is no suspension point; a non-zero label
    // means it was resumed without invoke.
    check(label == 0) { "call to 'resume' before 'invoke' with coroutine" }
    // Rethrows a failure passed in at start instead of building plans.
    result.getOrThrow()
    // The single root is wrapped in a list so the multi-root builder is reused; the returned plans
    // cover only this root.
    return pipeline.buildSurfaceViewRenderPlans(
      listOf(classifiedOverlayRoot),
      findBackedViewsForRender,
      collectOverlayPatchRects,
    )
  }

  override fun invoke(scope: CoroutineScope, completion: Continuation<List<PixelCopyCapturePipeline.SurfaceViewRenderPlan>>): Any? {
    // Each invoke runs a fresh copy made by create, so this instance can be launched more than
    // once.
    return (create(scope, completion) as RootSurfacePlansSuspendLambda).invokeSuspend(Result.success(Unit))
  }

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    @Suppress("UNCHECKED_CAST")
    return RootSurfacePlansSuspendLambda(pipeline, classifiedOverlayRoot, findBackedViewsForRender, collectOverlayPatchRects, completion as Continuation<Any?>) as Continuation<Unit>
  }
}
