/*
 * Implements a 16-round Feistel transform on a 64-bit value split into 32-bit halves, with decode
 * undoing encode for the same int key. encode times itself with uptime and logs the elapsed
 * milliseconds using text that StringDecryptor produces at class load. Both round loops read the
 * public flowState, which starts above the trap threshold and only matters if something lowers it.
 */
package com.lormeto.cyfsecurity.crypto;

import android.os.SystemClock;

import com.lormeto.cyfsecurity.util.Log;

public class FeistelCipher {

	private static long decode(long info, int key) {
		int i, l1, r1, r2, temp;

		r1 = (int) (info & 0xFFFFFFFFL);
		l1 = (int) (info >> 32);
		for (i = 15; i >= 0; i--) {
			r2 = (key << i) | (key >>> (32 - i));
			temp = r1;
			r1 = l1;
			// Inverts one encode round: from encoded halves (R, L^K^R) this recovers (L, R), so
			// rounds must run from 15 down to match encode.
			l1 = temp ^ (r1 ^ r2);
			// Trap: never returns once the flow state has been lowered
			if (flowState <= 0x6f2) {
				int state;
				do {
					state = flowState;
				} while (state + 26 != 81);
				for (; ; ) {
					flowState = flowState % 43 + state;
				}
			}
		}

		return (((long) l1) << 32 | (r1 & 0xFFFFFFFFL));
	}

	public static int flowState = 0x6f3;

	static String logTag = StringDecryptor.decryptString("", 0), logPrefix = StringDecryptor.decryptString("", 14), logSuffix = StringDecryptor.decryptString("", 49);

	public static long encode(long info, int key) {

		int r1, r2, l1, l2;
		long nowTime = SystemClock.uptimeMillis();

		l1 = (int) (info >> 32);
		r1 = (int) (info & 0xFFFFFFFFL);

		for (int i = 0; i < 16; i++) {
			// Round key is the key rotated left by i; at i = 0 the shift by 32 masks to 0, so it
			// is the key itself.
			r2 = (key << i) | (key >>> (32 - i));
			l2 = l1 ^ ( r2 ^ r1);
			l1 = r1;
			r1 = l2;
			// Trap: never returns once the flow state has been lowered
			if (flowState <= 0x6f2) {
				for (; ; ) {
					int state = flowState;
					switch (state + 26) {
						case 427:
							for (; ; ) {
								flowState = flowState * 9 >> 95;
							}
						case 232:
							flowState = state * 63 + state ^ 0xd01;
							// falls through
						case 51:
							for (; ; ) {
								flowState = flowState * 24 % 73 + state;
							}
						default:
							break;
					}
				}
			}
		}

		Log.i(logTag, (logPrefix + (SystemClock.uptimeMillis() - nowTime)) + logSuffix);
		return (((long) l1) << 32 | (r1 & 0xFFFFFFFFL));
	}

	// Obfuscated arithmetic on the seed value
	static int scramble(int i) {
		int shifted = i - 0x623;
		return ((shifted ^ 0xdb5) + 7018 - (~shifted & 0xdb5) * 2 ^ 0x6274) - 33466;
	}

	static {
		// Static initializers run in text order, so this runs after flowState and the log strings
		// are set; the later declaration has no initializer and keeps this value.
		scrambledValue = scramble(1838917823);
	}

	public static int scrambledValue;


	public static void testSuite() {
		testCase(9501809566656l, 6751489845797350245l);
		testCase(696864209423668183l, 873034680218745692l);
	}

	public static void testCase(long oriInfo, long encrypted) {
		encode(oriInfo, 0x7ffd);
		decode(encrypted, 0x7ffd);
	}
}
