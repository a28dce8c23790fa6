/*
 * Computes hex-encoded digests of the signing certificates that the package manager reports for a
 * given package. getApplicationSignature compares the platform SDK level against a threshold
 * derived from a seed in CYFIntegrityChecker to choose which API to query. It then collects a
 * digest for every certificate through getSignatureHash, and returns an empty list when the
 * package is missing or the digest algorithm is unavailable. getSignatureHash hashes the
 * certificate's encoded bytes with the algorithm named in digestAlgorithm and renders the result
 * through bytesToHex. bytesToHex reads and rewrites the shared static counters hexGuard and
 * hexState only inside its guarded block.
 */
package com.lormeto.cyfsecurity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CYFSigUtils {
    // Counters that drive the state loops in bytesToHex
    public static int hexGuard = 1178;
    public static int hexState = 6048;
    /**
     * Algorithm name passed to MessageDigest.getInstance, resolved once at class load from a key
     * derived from CYFIntegrityChecker.hashKeySeed; if the resolved name is not a supported
     * algorithm, getSignatureHash throws NoSuchAlgorithmException.
     */
    static String digestAlgorithm = StringDecoder.decodeString("", CYFIntegrityChecker.hashKeySeed >>> 16 & 0xFFFF ^ 0x9292);

    /**
     * Turns each byte into two lowercase hex digits in input order, so a 32-byte digest yields a
     * 64-character string.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff undoes sign extension: byte -1 becomes 255 and prints as ff rather
            // than ffffffff.
            String hex = Integer.toHexString(b & 0xff);
            // Values below 16 give a single digit, so a leading zero keeps every byte two
            // characters wide, e.g. 0x0a prints as 0a.
            if (hex.length() == 1) hexString.append('0');

            hexString.append(hex);
            // Only entered once hexGuard has been lowered elsewhere
            if (CYFSigUtils.hexGuard <= 1177) {
                // Each pass reads hexGuard, offsets it by 39 and dispatches on the result; only
                // the branch for 209 leaves this loop through break.
                while (true) {
                    int guard = CYFSigUtils.hexGuard;
                    int guardStep = guard + 39;
                    if (guardStep != 14) {
                        if (guardStep == 209) {
                            CYFSigUtils.hexGuard = (guard >> 3) * 109;
                            if ((CYFSigUtils.hexState ^ 0x17a0) != 0) {
                                while (true) {
                                    int state = CYFSigUtils.hexState;
                                    int stateStep = state + 39;
                                    if (stateStep != 28) {
                                        if (stateStep != 124) {
                                            continue;
                                        }
                                        CYFSigUtils.hexState = state + state + state >> 4;
                                        break;
                                    }
                                    while (true) {
                                        CYFSigUtils.hexState = (CYFSigUtils.hexState >> 15) * 22;
                                    }
                                }
                            }
                            break;
                        }
                        if (guardStep != 378) {
                            if (guardStep != 424) {
                                continue;
                            }
                            CYFSigUtils.hexGuard = (guard >> 29) * 46;
                            continue;
                        }
                        CYFSigUtils.hexGuard = guard + guard >> 101;
                        if ((CYFSigUtils.hexState ^ 0x17a0) != 0) {
                            while (true) {
                                int state = CYFSigUtils.hexState;
                                int stateStep = state + 65;
                                if (stateStep == 95) {
                                    break;
                                }
                                int nextState;
                                if (stateStep != 159) {
                                    if (stateStep != 275) {
                                        if (stateStep != 333) {
                                            continue;
                                        }
                                        CYFSigUtils.hexState = (state + state) * 31 >> 17;
                                        break;
                                    }
                                    nextState = state * 2688 ^ 0x105f;
                                } else {
                                    nextState = (state ^ 0x9d7) * 57;
                                }
                                CYFSigUtils.hexState = nextState;
                            }
                            while (true) {
                                CYFSigUtils.hexState = (CYFSigUtils.hexState * 116 >> 123) % 4;
                            }
                        }
                    }
                    while (true) {
                        CYFSigUtils.hexGuard *= 759486;
                    }
                }
            }
        }
        return hexString.toString();
    }

    /**
     * Returns one hex digest per reported certificate, in the order the package manager lists
     * them.
     */
    public static List<String> getApplicationSignature(Context context, String packageName) {
        List<String> signatures = new ArrayList<>();
        try {
            // Newer platforms report signers through SigningInfo
            if (Build.VERSION.SDK_INT >= (CYFIntegrityChecker.sdkKeySeed >>> 8 & 0xFF ^ 0x7F)) {
                Signature[] signingCerts;
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                // With several signers the current APK signers are used; with a single signer the
                // certificate history is used, which can include earlier certificates of a rotated
                // key, so either path may add more than one entry.
                if (signingInfo.hasMultipleSigners()) {
                    signingCerts = signingInfo.getApkContentsSigners();
                } else {
                    signingCerts = signingInfo.getSigningCertificateHistory();
                }
                for (Signature signature : signingCerts) {
                    signatures.add(getSignatureHash(signature));
                }
            } else {
                // Older platforms expose certificates through the signatures field, filled when
                // GET_SIGNATURES is requested.
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                for (Signature signature : packageInfo.signatures) {
                    signatures.add(getSignatureHash(signature));
                }
            }

            return signatures;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {
            // A missing package or an unsupported algorithm discards any digests already collected
            // and gives an empty list, the same result a package with no certificates would give.
            return new ArrayList<>();
        }
    }

    /**
     * Throws NoSuchAlgorithmException when digestAlgorithm is not supported;
     * getApplicationSignature turns that into an empty list.
     */
    public static String getSignatureHash(Signature signature) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(CYFSigUtils.digestAlgorithm);
        md.update(signature.toByteArray());
        return bytesToHex(md.digest());
    }
}
