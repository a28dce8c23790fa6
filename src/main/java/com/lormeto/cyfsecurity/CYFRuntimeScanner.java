/*
 * Matches caller-supplied patterns against several views of the running app: native library file
 * names, APK zip entry names, dex class names, loadable classes, thread names and stacks, symlink
 * targets in a directory, the process maps, mounts, stat and status files, and local ports. Each
 * Java scan that returns an array allocates 32 booleans, where slot i reports whether input i
 * matched, and most compile inputs case-insensitively and skip any input that fails to compile.
 * Most scans catch their own errors, so a failure leaves the remaining slots false. The path scans
 * share appSourcePath and apkCanonicalPath, which they fill by calling initAppPaths first.
 */
package com.lormeto.cyfsecurity;

import android.content.Context;
import android.system.Os;

import dalvik.system.DexFile;

import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class CYFRuntimeScanner {

    /**
     * Native system property inspection.
     * @param anInputs input names
     * @return set of booleans stating whether the respective property was found
     */
    public static native boolean[] scanProperties(String[] anInputs);

    /**
     * Public mutable counter read only by the guard branches in scanStackTraceClasses; with its
     * initial value those branches are skipped, since 5167 ^ 0x142F is 0 and 5167 is not at most
     * 5166.
     */
    public static int guardCounter = 5167;

    /**
     * Host address used by both canConnectPort and isPortBound.
     */
    static final String portHost = StringDecoder.decodeLiteral("", 18);
    /**
     * Only zip entry names ending in this suffix are matched in scanZipEntries.
     */
    static final String entrySuffix = StringDecoder.decodeString("", 92);
    /**
     * Delimiter used to split the stat line into fields and each status line into a prefix and a
     * value.
     */
    static final String fieldDelimiter = StringDecoder.decodeValue("", 385);
    /**
     * initAppPaths appends the package name to this prefix, runs the result as a command and reads
     * the APK path from its output.
     */
    static final String commandPrefix = StringDecoder.decodeLiteral("", CYFIntegrityChecker.shellCommandSeed & 0xffff ^ 0x2A05);
    static final String dirSentinel = StringDecoder.decodeString("", 118);
    static final String statSentinel = StringDecoder.decodeText("", CYFIntegrityChecker.statSentinelSeed & 0xffff ^ 0x3A7F);
    static final String statusSentinel = StringDecoder.decodeString("", 135);
    static final String secondStatusPrefix = StringDecoder.decodeValue("", CYFIntegrityChecker.statusPrefixSeed >>> 16 & 0xffff ^ 0xABDF);
    static final String firstStatusPrefix = StringDecoder.decodeLiteral("", 32);
    /**
     * Message of the exception that scanStackTraceClasses throws and catches to capture the
     * current call stack.
     */
    static final String trapMessage = StringDecoder.decodeText("", CYFIntegrityChecker.trapMessageSeed & 0xffff ^ 0x1F3F);
    /**
     * Both paths start empty and are written by initAppPaths; scanDir compares them and the dex
     * and zip scans read from them.
     */
    private static String appSourcePath = "";
    private static String apkCanonicalPath = "";
    static final String appProcessFile = StringDecoder.decodeValue("", CYFIntegrityChecker.appProcessFileSeed & 0xffff ^ 0x4709);
    static final String mapsFile = StringDecoder.decodeValue("", 65536 + (CYFIntegrityChecker.mapsFileSeed | 0xFFFF0000) ^ 0x6205);
    static final String mountsFile = StringDecoder.decodeLiteral("", 0);
    static final String statFile = StringDecoder.decodeString("", 103);
    static final String statusFile = StringDecoder.decodeText("", CYFIntegrityChecker.statusFileSeed >>> 16 & 0xffff ^ 0x62CB);
    static final String linkDirectory = StringDecoder.decodeText("", 255);

    /**
     * internal helper function for reading the symlink targets of the entries inside of linkDirectory.
     * @param somePatterns set of pattern based indicators
     * @param someResults bool-array storing detection results
     */
    private static void scanLinkTargets(final Pattern[] somePatterns, final boolean[] someResults) {
        try {
            // A missing or unreadable directory leaves every slot unchanged, and so does a null
            // listFiles result.
            final File linkDir = new File(linkDirectory);
            if(linkDir.exists() && linkDir.isDirectory() && linkDir.canRead()) {
                final File[] entries = linkDir.listFiles();
                if( null != entries ) {
                    for (final File entry : entries) {
                        try {
                            // Each entry has its own try, so an entry that is not a symlink or
                            // cannot be read is skipped and the loop goes on with the next one.
                            final String linkTarget = Os.readlink(entry.getAbsolutePath());
                            if (null != linkTarget) {
                                // A slot that is already true is not tested again, so results only
                                // ever go from false to true across all three helpers used by
                                // scanThreads.
                                for (int idx = 0; idx < somePatterns.length; ++idx)
                                    if (!someResults[idx] && (null != somePatterns[idx]) && somePatterns[idx].matcher(linkTarget).find())
                                        someResults[idx] = true;
                            }
                        } catch (final Exception|Error ignored) {}
                    } // end for( entries in linkDirectory )
                } // end if( entries listed )
            } // end if( linkDirectory exists && can be read )
        } catch( final Exception|Error ignored ) {}
    } // end scanLinkTargets(Pattern[], boolean[])

    /**
     * internal helper function for scanning threads in current process.
     * @param somePatterns set of pattern based indicators
     * @param someResults bool-array storing detection results
     */
    private static void scanThreadStacks(final Pattern[] somePatterns, final boolean[] someResults) {
        try {
            // getAllStackTraces returns a snapshot of the live threads, each paired with its stack
            // at the moment of the call.
            for (final Map.Entry<Thread, StackTraceElement[]> threadEntry : Thread.getAllStackTraces().entrySet()) {
                final Thread thread = threadEntry.getKey();
                final StackTraceElement[] stack = threadEntry.getValue();
                final String threadName = thread.getName();
                for (int idx = 0; idx < somePatterns.length; ++idx) {
                    if (someResults[idx] || null == somePatterns[idx]) continue;
                    // A match on the thread name is enough, so continue skips that thread's stack
                    // frames for this pattern.
                    if (somePatterns[idx].matcher(threadName).find()) {
                        someResults[idx] = true;
                        continue;
                    }
                    for (final StackTraceElement stackElement : stack) {
                        // Class and method names are joined with no separator, so a pattern can
                        // span both; for example, class a.B with method run is tested as a.Brun.
                        if (somePatterns[idx].matcher(stackElement.getClassName() + stackElement.getMethodName()).find()) {
                            someResults[idx] = true;
                            break;
                        }
                    }
                } // end for( somePatterns )
            } // end for( threads in current process )
        } catch (final Exception|Error ignored) {}
    } // end scanThreadStacks(Pattern[], boolean[])

    /**
     * internal helper function for matching the class names on the current call stack.
     * @param somePatterns set of pattern based indicators
     * @param someResults bool-array storing detection results
     */
    private static void scanStackTraceClasses(final Pattern[] somePatterns, final boolean[] someResults) {
        try {
            // Throwing and catching right away yields a stack trace whose frames are the callers
            // of this method, without needing a thread dump.
            throw new RuntimeException(trapMessage);
        } catch( final RuntimeException caught ) {
            for (final StackTraceElement element : caught.getStackTrace()){
                final String className = element.getClassName();
                for (int idx = 0; idx < somePatterns.length; ++idx) {
                    if (someResults[idx]) continue;
                    // A null slot comes from a pattern that failed to compile in scanThreads; with
                    // the initial guardCounter the guard below is skipped and the slot is passed
                    // over.
                    if (null == somePatterns[idx]) {
                        // never returns once guardCounter has left its initial value
                        if ((guardCounter ^ 0x142F) != 0)
                            while (true) {
                                final int current = guardCounter;
                                // The loop changes guardCounter only when it is 13; then 13 >> 81
                                // shifts by 81 & 31 = 17 and gives 0, so guardCounter becomes 0
                                // and 0 + 39 never again equals 52.
                                if (current + 39 != 52) continue;
                                guardCounter = (current >> 81) % 85 >> 78;
                            }
                        continue;
                    }
                    if( somePatterns[idx].matcher(className).find() )
                        someResults[idx] = true;
                }
                // never returns once guardCounter has dropped below its initial value
                if (guardCounter <= 5166)
                    while (true) {
                        final int current = guardCounter;
                        // probe values 54, 180, 229 and 411 correspond to guardCounter values -24,
                        // 102, 151 and 333; any other value continues the outer loop unchanged.
                        final int probe = current + 78;
                        if (probe != 54) {
                            if (probe != 180) {
                                if (probe == 229) {
                                    // Addition binds tighter than XOR here, so for current 151
                                    // this is 302 ^ 0x104A, which is 4452, and the next probe of
                                    // 4530 matches no case.
                                    guardCounter = current + current ^ 0x104A;
                                    continue;
                                }
                                if (probe != 411) continue;
                                guardCounter = (current + current) % 12;
                            }
                            while (true) guardCounter = guardCounter + current ^ 0xD0D;
                        }
                        while (true) guardCounter = (guardCounter >> 76 ^ 0xA9A) + current;
                    }
            }
        }
    }

    /**
     * internal helper function for checking whether a connection to a port succeeds
     * @param port port number to check
     */
    private static boolean canConnectPort(final int port) {
        try {
            try (final Socket clientSock = new Socket()) {
                // The connect attempt times out after 500 ms; a refusal, a timeout or any other
                // exception is reported as false, and the socket is closed by try-with-resources
                // before true is returned.
                clientSock.connect(new InetSocketAddress(portHost, port), 500);
            }
            return true;
        } catch( final Exception caught ) {}
        return false;
    }

    /**
     * internal helper function for checking if a port is bound
     * @param port port number to check
     */
    private static boolean isPortBound(final int port) {
        try {
            // The backlog reduces to (backlogSeed >>> 24) ^ 0x90, since for x in 0..255 x | 0xFF
            // is 0xFF, ~x & 0xFF is 255 - x and x & ~0xFF is 0. Any exception while binding,
            // including a port already in use, is reported as bound; a successful bind is closed
            // at once so the port is freed.
            final ServerSocket ss = new ServerSocket(port, (((CYFIntegrityChecker.backlogSeed >>> 24) | 0x000000FF) - (~(CYFIntegrityChecker.backlogSeed >>> 24) & 0x000000FF) - (CYFIntegrityChecker.backlogSeed >>> 24 & ~0x000000FF) ^ 0x00000090), InetAddress.getByName(portHost));
            ss.close();
        } catch( final Exception caught ) {
            return true;
        }
        return false;
    }

    /**
     * internal helper function for matching the names of an APK's zip entries that end in entrySuffix.
     * @param anOutputs set of scan results
     * @param someCachedKeyWordPatterns pre-compiled pattern based indicators
     * @param anApkPath path of the zip file to scan
     */
    private static void scanZipEntries( final boolean[] anOutputs, final Pattern[] someCachedKeyWordPatterns, final String anApkPath ) {
        // Try-with-resources closes the zip on every path, including when a pattern check throws;
        // an unreadable or empty path leaves the slots unchanged.
        try ( final ZipFile zip = new ZipFile(anApkPath) ){
            for (final Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                final String entryName = e.nextElement().getName();
                if( !entryName.endsWith(entrySuffix) ) continue;
                for (int idx = 0; idx < someCachedKeyWordPatterns.length; ++idx)
                    if( !anOutputs[idx] && null != someCachedKeyWordPatterns[idx] && someCachedKeyWordPatterns[idx].matcher(entryName).find() )
                        anOutputs[idx] = true;
            }
        } catch (final Exception|Error e) { } // end try-with( ZipFile )
    } // end scanZipEntries(boolean[],Pattern[],String)

    /**
     * Loads without initializing, so static initializers do not run; any throwable, such as a
     * missing class or a linkage error, yields false. Only the system class loader is asked.
     */
    public static boolean hasClass( final String aClass ) {
        try {
            Class.forName(aClass, false, ClassLoader.getSystemClassLoader());
            return true;
        } catch( final Exception|Error caught ) { }
        return false;
    } // end hasClass(String)

    /**
     * Plain case-insensitive substring test, not a regex; if nativeLibraryDir cannot be listed,
     * listFiles returns null and the resulting exception is caught, giving false.
     */
    public static boolean hasLib(final Context aCtx, final String aLibNamePattern) {
        try {
            for (final File library : (new File(aCtx.getApplicationInfo().nativeLibraryDir)).listFiles())
                if (library.getName().toLowerCase().contains(aLibNamePattern.toLowerCase()))
                    return true;
        } catch (final Exception |Error caught) { } // end try
        return false;
    } // end hasLib(Context,String)

    /**
     * Matches the given patterns against the file names in the native library dir and the zip entries of the canonical APK path.
     * @param aCtx obtained by calling getApplicationContext()
     * @param aPkgNameMatcher name patterns to look for
     */
    public static boolean[] hasLib( final Context aCtx, final String[] aPkgNameMatcher ) {
        // Null or empty input returns 32 false slots without touching the cached paths.
        final boolean[] lldOutputs = new boolean[32];
        if( null == aPkgNameMatcher || 0 == aPkgNameMatcher.length)
            return lldOutputs;
        try {
            // apkCanonicalPath, used by scanZipEntries below, is only set after this call.
            initAppPaths(aCtx);
            final Pattern[] cachedPkgNamePattern = new Pattern[aPkgNameMatcher.length];
            for (int idx = 0; idx < aPkgNameMatcher.length; ++idx)
                try {
                    // A pattern that fails to compile stays null, and both helpers skip null
                    // slots.
                    cachedPkgNamePattern[idx] = Pattern.compile(aPkgNameMatcher[idx], Pattern.CASE_INSENSITIVE);
                } catch (final Exception caught) {
                }
            // Library file names are matched first, then zip entries; both write into the same
            // array, so a slot is true if either source matched.
            scanDirectoryNames(lldOutputs, cachedPkgNamePattern, aCtx.getApplicationInfo().nativeLibraryDir);
            scanZipEntries(lldOutputs, cachedPkgNamePattern, apkCanonicalPath);

        } catch (final Exception | Error ignored) {
        } // end try-catch
        return lldOutputs;
    } // end hasLib(Context,String[])

    public static boolean hasPackage( final Context aCtx, final String aPkgNamePattern ) {
        DexFile dexFile = null;
        try {
            // DexFile enumerates the class names in the app's sourceDir; each is lowercased and
            // searched for the lowercased argument as a substring.
            dexFile = new DexFile(aCtx.getApplicationInfo().sourceDir);
            for (final Enumeration<String> classNames = dexFile.entries(); classNames.hasMoreElements(); ) {
                if (-1 != classNames.nextElement().toLowerCase().indexOf(aPkgNamePattern.toLowerCase()))
                    return true;
            }
        } catch (final Exception | Error caught) {
        } finally {
            // The finally block closes the dex file even after the early return on a match.
            try { if (null != dexFile) dexFile.close(); } catch (final IOException ignored) {}
        }
        return false;
    } // end hasPackage(Context,String)

    /**
     * Similar to #hasClass(String) returns if a class path is found in any package name inside of an APKs .dex files.
     * @param somePkgNameMatcher pkg name patterns to look for
     */
    public static boolean[] scanDexStatically( final Context aCtx, final String[] somePkgNameMatcher ) {
        final boolean[] sdsOutputs = new boolean[32];
        if( null == somePkgNameMatcher || 0 == somePkgNameMatcher.length)
            return sdsOutputs;
        try {
            initAppPaths(aCtx);
            // Both paths write into the same array, so a slot set by the first pass is kept; when
            // the two paths are equal the second pass rereads the same file.
            scanDexEntries(appSourcePath, somePkgNameMatcher, sdsOutputs);
            scanDexEntries(apkCanonicalPath, somePkgNameMatcher, sdsOutputs);
        } catch (final Exception | Error ignored) {
        } // end try-catch
        return sdsOutputs;
    } // end scanDexStatically(Context,String[])

    private static void scanDexEntries( final String anApkPath, final String[] someMatcherPatterns, final boolean[] someOutputs ) {
        try {
            final DexFile userDexFile = new DexFile(anApkPath);
            final Pattern[] patternCache = new Pattern[someMatcherPatterns.length];
            for (int idx = 0; idx < someMatcherPatterns.length; ++idx)
                try {
                    // Patterns are recompiled for each path passed in; a pattern that fails to
                    // compile stays null and never matches.
                    patternCache[idx] = Pattern.compile(someMatcherPatterns[idx], Pattern.CASE_INSENSITIVE);
                } catch (final Exception caught) {
                }
            for (final Enumeration<String> pathEntries = userDexFile.entries(); pathEntries.hasMoreElements(); ) {
                final String dexPathEntry = pathEntries.nextElement();
                for (int idx = 0; idx < patternCache.length; ++idx)
                    if (!someOutputs[idx] && null != patternCache[idx] && patternCache[idx].matcher(dexPathEntry).find())
                        someOutputs[idx] = true;
            }
            userDexFile.close();
        } catch (final Exception caught) {
        }
    }

    private static void initAppPaths( final Context anAppCtx ) {
        // Runs when appSourcePath is already set or apkCanonicalPath is empty; on the first call
        // both are empty, so it runs, and once appSourcePath holds a value every later call runs
        // the command again.
        if( !appSourcePath.isEmpty() || apkCanonicalPath.isEmpty() ) {
            appSourcePath = anAppCtx.getApplicationInfo().sourceDir;
            // Only the first whitespace-separated token of the command's standard output is read.
            try (final Scanner s = new Scanner(Runtime.getRuntime().exec(commandPrefix + anAppCtx.getPackageName()).getInputStream())) {
                // The first 8 characters of that token are dropped before the path is made
                // canonical, which resolves symlinks; a token shorter than 8 characters throws and
                // is caught below.
                apkCanonicalPath = s.hasNext() ? new File(s.next().substring(8).trim()).getCanonicalPath() : "";
            } catch (final Exception caught) {
                // No output or a failure leaves apkCanonicalPath empty, and scanDir then reports
                // the two paths as different.
                apkCanonicalPath = "";
            }
        }
    }

    /**
     * Searches the app process file for the given keywords.
     * @param someKeywords keywords to look for
     */
    public static boolean scanAppProcess( final List<String> someKeywords ) {
        // The keyword search itself is left to CYFKeywordSearch; this method only supplies the
        // file.
        return CYFKeywordSearch.contains(new File(appProcessFile), someKeywords);
    }

    /**
     * Returns whether a Class (can be passed as package name) can be loaded through any of the runtime class loaders or their parents.
     * @param someClsNameMatcher class names that shall be verified to be loadable.
     */
    public static boolean[] scanClassDynamically( final List<String> someClsNameMatcher ) {
        final boolean[] cclOutputs = new boolean[32];
        // An empty list returns 32 false slots; the list itself must not be null.
        if (!someClsNameMatcher.isEmpty())
            try {
                // Each of the three loaders is walked up its parent chain, so a shared parent such
                // as the boot-side loader is tried more than once.
                final ClassLoader[] runtimeCl = new ClassLoader[]{Thread.currentThread().getContextClassLoader(), CYFRuntimeScanner.class.getClassLoader(), ClassLoader.getSystemClassLoader()};
                for (final ClassLoader cl : runtimeCl)
                    for( ClassLoader classLoader = cl; null != classLoader; classLoader = classLoader.getParent() )
                        for (int idx = 0; idx < someClsNameMatcher.size(); ++idx)
                            try {
                                // Loads without initializing; a slot becomes true on the first
                                // loader that can load the name, and no loader can reset it
                                // because failures are caught per attempt.
                                Class.forName(someClsNameMatcher.get(idx), false, classLoader);
                                cclOutputs[idx] = true;
                            } catch (final Exception|Error ignored) {}
            } catch (final Exception|Error caught) {}
        return cclOutputs;
    }

    /**
     * Internal/Package-protected helper function for scanning through file names starting at a specific a file path.
     * @param anOutput bool arr storing detection results
     * @param somePatterns file name patterns
     * @param aStartDir dir in filesystem to start at
     */
    private static void scanDirectoryNames( final boolean[] anOutput, final Pattern[] somePatterns, final String aStartDir ){
        try {
            // Only the direct children of aStartDir are examined, not subdirectories; a missing or
            // unreadable directory gives a null array and changes nothing.
            final File[] libDirs = (new File(aStartDir)).listFiles();
            if( null != libDirs )
                for (final File nativeLib : libDirs) {
                    final String libName = nativeLib.getName();
                    for (int idx = 0; idx < somePatterns.length; ++idx)
                        if( !anOutput[idx] && null != somePatterns[idx] && somePatterns[idx].matcher(libName).find())
                            anOutput[idx] = true;
                } // end for( files in aStartDir[ LibDir ] )
        } catch( final Exception|Error ignored ) {}
    } // end scanDirectoryNames(boolean[],Pattern[],String)

    /**
     * Matches the given patterns against the app's source path and the canonical APK path;
     * the dirSentinel token instead reports whether both paths differ.
     * @param aCtx obtained by calling getApplicationContext()
     * @param somePathMatcher path patterns to look for
     */
    public static boolean[] scanDir( final Context aCtx, final String[] somePathMatcher ) {
        final boolean[] sdOutputs = new boolean[32];
        if( null == somePathMatcher || 0 == somePathMatcher.length)
            return sdOutputs;
        try {
            initAppPaths(aCtx);
            // The scan runs if at least one of the two cached paths is non-empty; if both are
            // empty every slot stays false.
            if( !appSourcePath.isEmpty() || !apkCanonicalPath.isEmpty() ) {
                // At most 32 patterns are compiled, matching the size of the result array.
                final Pattern[] cachedPathPatterns = new Pattern[Math.min(somePathMatcher.length, 32)];
                for (int idx = 0; idx < cachedPathPatterns.length; ++idx)
                    try {
                        // The sentinel token is never compiled, so its pattern slot stays null and
                        // it is handled separately in the loop below.
                        if( !dirSentinel.equals(somePathMatcher[idx]) )
                            cachedPathPatterns[idx] = Pattern.compile(somePathMatcher[idx], Pattern.CASE_INSENSITIVE);
                    } catch (final Exception ignored) { }
                for (int idx = 0; idx < somePathMatcher.length && 32 > idx; ++idx) {
                    if( dirSentinel.equals(somePathMatcher[idx]) )
                        sdOutputs[idx] = !apkCanonicalPath.equals(appSourcePath);
                    else if( null != cachedPathPatterns[idx] ) {
                        // A pattern counts as found if it matches either path.
                        final boolean inSourcePath = cachedPathPatterns[idx].matcher(appSourcePath).find();
                        final boolean inApkPath = cachedPathPatterns[idx].matcher(apkCanonicalPath).find();
                        if( inSourcePath || inApkPath )
                            sdOutputs[idx] = true;
                    }
                }
            }
        } catch (final Exception ignored) { }
        return sdOutputs;
    }

    public static boolean scanMaps( final List<String> someIndicators ) {
        // Delegates to CYFKeywordSearch with the maps file; only the list form goes through that
        // helper.
        return CYFKeywordSearch.contains(new File(mapsFile), someIndicators);
    }

    public static boolean[] scanMaps( final String [] someIndicators ) {
        final boolean[] smOutputs = new boolean[32];
        if( null==someIndicators || 0==someIndicators.length) return smOutputs;
        try {
            // Inputs beyond the 32nd are ignored because only the first 32 are compiled and
            // tested.
            final Pattern[] cachedIndicatorPatterns = new Pattern[Math.min(someIndicators.length, 32)];
            for (int idx = 0; idx < cachedIndicatorPatterns.length; ++idx)
                try {
                    cachedIndicatorPatterns[idx] = Pattern.compile(someIndicators[idx], Pattern.CASE_INSENSITIVE);
                } catch (final Exception ignored) { }
            final File fileRef = new File(mapsFile);
            // If the file is absent or unreadable every slot stays false.
            if (fileRef.exists() && fileRef.canRead())
                try ( final BufferedReader br = new BufferedReader(new SentryFileReader(fileRef)) ){
                    for( String line; null != (line = br.readLine()); )
                        for (int idx = 0; idx < cachedIndicatorPatterns.length; ++idx) {
                            if( smOutputs[idx] || null == cachedIndicatorPatterns[idx]) continue;
                            // Each line is lowercased before matching, on top of the
                            // case-insensitive flag, and a slot stays true once any line matches.
                            if (cachedIndicatorPatterns[idx].matcher(line.toLowerCase()).find())
                                smOutputs[idx] = true;
                        }
                } catch (final IOException caught) { } // end try-with( BufferedReader )
        } catch (final Exception|Error caught) {} // end try
        return smOutputs;
    }

    public static boolean scanMounts( final List<String> someIndicators ) {
        // Delegates to CYFKeywordSearch with the mounts file.
        return CYFKeywordSearch.contains(new File(mountsFile), someIndicators);
    }

    public static boolean[] scanOpenPorts( final String[] somePotentialResources ) {
        final boolean[] spOutputs = new boolean[32];
        // An empty array returns 32 false slots; the array itself must not be null.
        if( 0 == somePotentialResources.length )
            return spOutputs;
        try {
            // Each entry is parsed as a port number; the connect test runs only if the bind
            // succeeded. A non-numeric entry throws and the outer catch ends the loop, so in
            // {"8080", "x", "9090"} the port 9090 is never checked.
            for (int idx = 0; idx < somePotentialResources.length; ++idx)
                if (isPortBound(Integer.parseInt(somePotentialResources[idx])) || canConnectPort(Integer.parseInt(somePotentialResources[idx])))
                    spOutputs[idx] = true;
        } catch (final Exception|Error caught) {}
        return spOutputs;
    }

    public static boolean[] scanThreads( final String [] someThreadNames ) {
        final boolean[] stOutputs = new boolean[32];
        if( null==someThreadNames || 0==someThreadNames.length)
            return stOutputs;
        try {
            // Inputs beyond the 32nd are ignored, and a pattern that fails to compile stays null
            // and is skipped by the helpers.
            final Pattern[] compiledThreadNames = new Pattern[Math.min(someThreadNames.length, 32)];
            for (int idx = 0; idx < compiledThreadNames.length; ++idx)
                try {
                    compiledThreadNames[idx] = Pattern.compile(someThreadNames[idx], Pattern.CASE_INSENSITIVE);
                } catch (final Exception caught) {}
            // The three helpers share one result array, and each skips slots that are already
            // true, so a name found in link targets is not searched again in thread names or
            // stacks.
            scanLinkTargets(compiledThreadNames, stOutputs);
            scanThreadStacks(compiledThreadNames, stOutputs);
            scanStackTraceClasses(compiledThreadNames, stOutputs);
        } catch (final Exception|Error ignored) {}
        return stOutputs;
    }

    public static boolean[] scanStat(final String[] someTokens) {
        final boolean[] outputs = new boolean[32];
        if( null==someTokens || 0==someTokens.length)
            return outputs;
        String statLine;
        // Only the first line of the stat file is read; a read failure returns all slots false.
        try ( final BufferedReader r = new BufferedReader(new SentryFileReader(statFile))) {
            statLine = r.readLine();
        } catch (final Exception ignored) {
            return outputs;
        }
        if( null != statLine && !statLine.isEmpty()) {
            // Fields at indexes 3 and 4, the fourth and fifth, are parsed as integers for the
            // sentinel check.
            final String[] tokens = statLine.split(fieldDelimiter);
            final int fourthField = tokens.length > 3 ? Integer.parseInt(tokens[3]) : -1;
            final int fifthField = tokens.length > 0 ? Integer.parseInt(tokens[4]) : -1;
            for (int idx = 0; idx < someTokens.length && 32 > idx; ++idx) {
                final String srcName = someTokens[idx];
                // The sentinel slot is true when either field is missing or the two differ; with
                // fields 1200 and 1200 it is false, with 1200 and 1 it is true.
                if( statSentinel.equals(srcName) )
                    outputs[idx] = ((-1 == fifthField) || (-1 == fourthField) || fourthField != fifthField);
                else
                    outputs[idx] = Pattern.compile(srcName, Pattern.CASE_INSENSITIVE).matcher(statLine).find();
            }
        }
        return outputs;
    }

    public static boolean[] scanStatus(final String[] someTokens) {
        final boolean[] outputs = new boolean[32];
        if( null==someTokens || 0==someTokens.length)
            return outputs;
        try {
            final String content;
            int secondStatusValue = -1;
            int firstStatusValue = -1;
            // The whole status file is kept in content, joined with newlines, so token patterns
            // can match any line.
            try (BufferedReader br = new BufferedReader(new SentryFileReader(statusFile))) {
                final StringBuilder allLines = new StringBuilder();
                for( String line; null != (line = br.readLine()); ) {
                    allLines.append(line).append("\n");
                    // The value is the second field after splitting; if a prefix occurs more than
                    // once, the last such line wins.
                    if( line.startsWith(firstStatusPrefix))
                        firstStatusValue = Integer.parseInt(line.split(fieldDelimiter)[1]);
                    else if( line.startsWith(secondStatusPrefix) )
                        secondStatusValue = Integer.parseInt(line.split(fieldDelimiter)[1]);
                }
                content = allLines.toString();
            }
            for (int idx = 0; idx < someTokens.length && 32 > idx; ++idx) {
                final String srcName = someTokens[idx];
                if( statusSentinel.equals(srcName) )
                    outputs[idx] = ((-1==firstStatusValue) || (-1==secondStatusValue)) ? false : ((((firstStatusValue & (0 - secondStatusValue)) * 2 + ((0 - secondStatusValue) ^ firstStatusValue))) < 1000);
                else
                    outputs[idx] = Pattern.compile(srcName, Pattern.CASE_INSENSITIVE).matcher(content).find();
            }
        } catch (final Exception|Error ignored) {}
        return outputs;
    }
}
