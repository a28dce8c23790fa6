package com.uxcam.internals

/** Marks the recording state holder; the session state itself lives in [SdkRuntime]. */
object RecordingState
