/*
 * Script expression that gives the type of a browser, read from GWebDriver.getType.
 */
package com.lanrevio.GameBuSK.expressions;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.util.SimpleExpression;
import ch.njol.util.Kleenean;

import com.lanrevio.GameBuSK.effects.GWebDriver;
import com.lanrevio.GameBuSK.types.BrowserType;

import org.bukkit.event.Event;

/**
 * "type of %browser%", "%browser%'s type": the kind of browser it is.
 */
public class ExprBrowserType extends SimpleExpression<BrowserType> {
	private Expression<GWebDriver> browser;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		browser = (Expression<GWebDriver>) expr[0];
		return true;
	}
	@Override
	protected BrowserType[] get(Event e) {
		GWebDriver b = browser.getSingle(e);
		// No browser gives an empty result instead of an error, so the expression is simply unset.
		return b == null ? new BrowserType[0] : new BrowserType[] {b.getType()};
	}
	public boolean isSingle() {
		return true;
	}
	public Class<? extends BrowserType> getReturnType() {
		return BrowserType.class;
	}
	public String toString(Event e, boolean b) {
		return "type of " + browser.toString(e, b);
	}
}
