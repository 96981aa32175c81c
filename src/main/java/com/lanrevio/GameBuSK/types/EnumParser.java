package com.lanrevio.GameBuSK.types;

import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;

/**
 * Reads a word of a script as the enum constant of that name, in any case, and writes it in lower
 * case.
 */
class EnumParser<E extends Enum<E>> extends Parser<E> {
	private final Class<E> type;

	EnumParser(Class<E> type) {
		this.type = type;
	}

	@Override
	public E parse(String s, ParseContext context) {
		for (E constant : type.getEnumConstants()) {
			if (constant.name().equalsIgnoreCase(s)) {
				return constant;
			}
		}
		return null;
	}

	@Override
	public String toString(E o, int flags) {
		return o.name().toLowerCase();
	}
}
