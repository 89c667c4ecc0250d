/*
 * Stand-in for the Base64 helper bundled in Alibaba's UTDID SDK (which no registry serves). It
 * hands the work on to android.util.Base64, whose flags are the same.
 */
package com.ta.utdid2.android.utils;

public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
