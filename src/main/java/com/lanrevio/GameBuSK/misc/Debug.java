package com.lanrevio.GameBuSK.misc;

import com.lanrevio.GameBuSK.GameBuSK;

/**
 * Debug output, printed only when the config's debug flag is on.
 */
public class Debug {
	public static void Debug(String message) {
		if (Boolean.TRUE.equals(GameBuSK.debug)) {
			System.out.println("[GameBuSK debug] " + message);
		}
	}
}
