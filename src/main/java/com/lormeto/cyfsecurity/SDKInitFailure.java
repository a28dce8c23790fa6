package com.lormeto.cyfsecurity;

/** Why a part of the SDK failed to start; see ManagerInitCallback.onInitFailure. */
public enum SDKInitFailure {
    MOTION_SENSOR_FAILURE,
    ORIENTATION_SENSOR_FAILURE,
    SYSTEM_INFO_FAILURE,
    COMMON_ADDITIONAL_DEVICE_INFO_FAILURE
}
