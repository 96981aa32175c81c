package com.lanrevio.GameBuSK.types;

import java.util.function.Function;

import org.openqa.selenium.By;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.registrations.Classes;

/**
 * How an element is found on a page; Skript type "searchtype", written name, id, xpath, css,
 * class, tag or link.
 */
public enum SearchType {
	NAME(By::name), ID(By::id), XPATH(By::xpath), CSS(By::cssSelector), CLASS(By::className), TAG(By::tagName), LINK(By::linkText);

	private final Function<String, By> by;

	SearchType(Function<String, By> by) {
		this.by = by;
	}

	/** The Selenium locator for this kind of search with that parameter. */
	public By by(String parameter) {
		return by.apply(parameter);
	}

	public static void register() {
		Classes.registerClass(new ClassInfo<>(SearchType.class, "searchtype").parser(new EnumParser<>(SearchType.class)));
	}
}
