/*
 * Script effect that clicks a page element given by an expression.
 */
package com.lanrevio.GameBuSK.effects;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import org.bukkit.event.Event;
import org.openqa.selenium.WebElement;

/**
 * "click %element%".
 */
public class EffClickElement extends Effect {
	private Expression<WebElement> element;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		// The pattern has one expression, the element to click.
		element = (Expression<WebElement>) expr[0];
		return true;
	}
	public String toString(Event e, boolean b) {
		return "click " + element.toString(e, b);
	}
	@Override
	protected void execute(Event e) {
		// The element is resolved at run time, so it is the element current when the effect runs.
		element.getSingle(e).click();
	}
}
