package com.lormeto.cyfsecurity;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

/**
 * Runs the runtime scans (loadable classes, memory maps, mounts, app process) and keeps their
 * outcome as a bit string. The indicator lists are among the SDK's hidden strings: none are
 * written here, so each scan looks for nothing.
 */
class CYFJavaDetectionManager {
    private static CYFJavaDetectionManager instance;

    static final List<String> classIndicators = Arrays.asList();
    static final List<String> mapIndicators = Arrays.asList();
    static final List<String> mountIndicators = Arrays.asList();
    static final List<String> processIndicators = Arrays.asList();

    private final Application application;
    private volatile String detections = "";

    private CYFJavaDetectionManager(Application application) {
        this.application = application;
    }

    static synchronized CYFJavaDetectionManager getInstance(Application application) {
        if (instance == null) {
            instance = new CYFJavaDetectionManager(application);
        }
        return instance;
    }

    void processJavaDetection() {
        StringBuilder bits = new StringBuilder();
        boolean classFound = false;
        for (boolean found : CYFRuntimeScanner.scanClassDynamically(classIndicators)) {
            classFound |= found;
        }
        bits.append(classFound ? 1 : 0);
        bits.append(CYFRuntimeScanner.scanMaps(mapIndicators) ? 1 : 0);
        bits.append(CYFRuntimeScanner.scanMounts(mountIndicators) ? 1 : 0);
        bits.append(CYFRuntimeScanner.scanAppProcess(processIndicators) ? 1 : 0);
        detections = bits.toString();
    }

    String getJavaDetections() {
        return detections;
    }
}
