/*
 * Script expression that finds an element on a browser's current page, reading the search type,
 * its parameter and the browser from the pattern's three expressions in order.
 */
package com.lanrevio.GameBuSK.expressions;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.util.SimpleExpression;
import ch.njol.util.Kleenean;

import com.lanrevio.GameBuSK.effects.GWebDriver;
import com.lanrevio.GameBuSK.types.SearchType;

import org.bukkit.event.Event;
import org.openqa.selenium.WebElement;

/**
 * "element found (by|using) %searchtype% [with parameter] %string% in %browser%": the first
 * element of the browser's page that the search finds.
 */
public class ExprGetElement extends SimpleExpression<WebElement> {
	private Expression<SearchType> type;
	private Expression<String> parameter;
	private Expression<GWebDriver> browser;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		type = (Expression<SearchType>) expr[0];
		parameter = (Expression<String>) expr[1];
		browser = (Expression<GWebDriver>) expr[2];
		return true;
	}
	@Override
	protected WebElement[] get(Event e) {
		// Unlike the other lookups, this never returns an empty array: when nothing matches,
		// Selenium's findElement throws instead.
		return new WebElement[] {browser.getSingle(e).GetElement(type.getSingle(e), parameter.getSingle(e))};
	}
	public boolean isSingle() {
		return true;
	}
	public Class<? extends WebElement> getReturnType() {
		return WebElement.class;
	}
	public String toString(Event e, boolean b) {
		// For example, "element found by id submit in main".
		return "element found by " + type.toString(e, b) + " " + parameter.toString(e, b) + " in " + browser.toString(e, b);
	}
}
