package com.akamai.botman;

/**
 * The SDK's public entry point; all of its members are those of com.lormeto.cyfsecurity.CYFMonitor.
 */
public class CYFMonitor extends com.lormeto.cyfsecurity.CYFMonitor {
    protected CYFMonitor() {
    }
}
