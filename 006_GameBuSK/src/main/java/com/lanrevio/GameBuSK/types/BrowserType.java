package com.lanrevio.GameBuSK.types;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;
import ch.njol.skript.registrations.Classes;

/**
 * The browsers a script can open; Skript type "browsertype", written chrome or firefox.
 */
public enum BrowserType {
	CHROME, FIREFOX;

	public static void register() {
		Classes.registerClass(new ClassInfo<>(BrowserType.class, "browsertype").parser(new Parser<BrowserType>() {
			@Override
			public BrowserType parse(String s, ParseContext context) {
				for (BrowserType type : values()) {
					if (type.name().equalsIgnoreCase(s)) {
						return type;
					}
				}
				return null;
			}

			@Override
			public String toString(BrowserType o, int flags) {
				return o.name().toLowerCase();
			}
		}));
	}
}
