package com.lormeto.cyfsecurity;

/**
 * Looks for signs of UI automation: threads and open ports that a test driver brings. The names
 * and ports are among the SDK's hidden strings: none are written here, so nothing is found.
 */
class CYFAppiumManager {
    private static final CYFAppiumManager instance = new CYFAppiumManager();

    static final String[] threadIndicators = {};
    static final String[] portIndicators = {};

    static CYFAppiumManager getInstance() {
        return instance;
    }

    /** One bit per scan: 1 when a driver thread, resp. port, was found. */
    String getSensorData() {
        return bit(threadIndicators.length == 0 ? new boolean[0] : CYFRuntimeScanner.scanThreads(threadIndicators))
                + bit(portIndicators.length == 0 ? new boolean[0] : CYFRuntimeScanner.scanOpenPorts(portIndicators));
    }

    private static String bit(boolean[] results) {
        for (boolean found : results) {
            if (found) {
                return "1";
            }
        }
        return "0";
    }
}
