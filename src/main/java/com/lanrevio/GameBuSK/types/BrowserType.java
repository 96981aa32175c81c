package com.lanrevio.GameBuSK.types;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.registrations.Classes;

/**
 * The browsers a script can open; Skript type "browsertype", written chrome or firefox.
 */
public enum BrowserType {
	CHROME, FIREFOX;

	public static void register() {
		Classes.registerClass(new ClassInfo<>(BrowserType.class, "browsertype").parser(new EnumParser<>(BrowserType.class)));
	}
}
