package com.lormeto.cyfsecurity;

/**
 * This interface defines callbacks that are invoked when SDK initialization completes.
 */
public interface ManagerInitCallback
{
  /**
   * Called when the SDK has completed initialization successfully.
   */
  void onInitSuccess();

  /**
   * Called when the SDK initialization fails.
   *
   * @param extraInfo additional information about the failure
   * @param errorCode the reason initialization failed
   */
  void onInitFailure(String extraInfo, SDKInitFailure errorCode);
}
