package com.lormeto.cyfsecurity;

import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.util.List;
import java.util.Locale;

final class CYFKeywordSearch {
    private CYFKeywordSearch() {
    }

    /** True when a line of the file contains one of the keywords (case-insensitive). */
    static boolean contains(File file, List<String> keywords) {
        if (file == null || keywords == null || keywords.isEmpty() || !file.canRead()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new SentryFileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String lower = line.toLowerCase(Locale.ROOT);
                for (String keyword : keywords) {
                    if (keyword != null && !keyword.isEmpty() && lower.contains(keyword.toLowerCase(Locale.ROOT))) {
                        return true;
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
        return false;
    }
}
