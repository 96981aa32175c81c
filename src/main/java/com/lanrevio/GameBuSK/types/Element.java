package com.lanrevio.GameBuSK.types;

import org.openqa.selenium.WebElement;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;
import ch.njol.skript.registrations.Classes;

/**
 * Skript type "element": an element of a browser's page, got with "element found by ...".
 */
public class Element {
	public static void register() {
		Classes.registerClass(new ClassInfo<>(WebElement.class, "element").parser(new Parser<WebElement>() {
			@Override
			public WebElement parse(String s, ParseContext context) {
				return null;
			}

			@Override
			public String toString(WebElement o, int flags) {
				return "<" + o.getTagName() + "> " + o.getText();
			}
		}));
	}
}
