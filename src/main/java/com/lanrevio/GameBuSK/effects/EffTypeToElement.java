/*
 * Script effect that types text into a page element.
 */
package com.lanrevio.GameBuSK.effects;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import org.bukkit.event.Event;
import org.openqa.selenium.WebElement;

/**
 * "send [key[s]] %string% to %element%": types the text into the element.
 */
public class EffTypeToElement extends Effect {
	private Expression<String> text;
	private Expression<WebElement> element;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		// The text comes first in the pattern and the element second, matching the order in which
		// they are read here.
		text = (Expression<String>) expr[0];
		element = (Expression<WebElement>) expr[1];
		return true;
	}
	public String toString(Event e, boolean b) {
		return "send " + text.toString(e, b) + " to " + element.toString(e, b);
	}
	@Override
	protected void execute(Event e) {
		// The text is passed as it stands to the element as key presses.
		element.getSingle(e).sendKeys(text.getSingle(e));
	}
}
