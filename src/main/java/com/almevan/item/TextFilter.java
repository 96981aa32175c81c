package com.almevan.item;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/** Drops the characters ALMEVAN's form refuses: those Japanese Windows text (Shift-JIS) has not, such as emoji. */
public class TextFilter {

	public static String removeErrorText(String text) {
		CharsetEncoder encoder = Charset.forName("windows-31j").newEncoder();
		StringBuilder kept = new StringBuilder();
		text.codePoints().forEach(c -> {
			String character = new String(Character.toChars(c));
			if (encoder.canEncode(character)) {
				kept.append(character);
			}
		});
		return kept.toString();
	}
}
