package com.lanrevio.GameBuSK.effects;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import org.bukkit.event.Event;

/**
 * "(go to|open) [url] %string% in %browser%" and "set %browser%'s url to %string%": the two
 * patterns hold the URL and the browser in opposite order.
 */
public class EffGoToURL extends Effect {
	private Expression<String> url;
	private Expression<GWebDriver> browser;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		url = (Expression<String>) expr[i == 0 ? 0 : 1];
		browser = (Expression<GWebDriver>) expr[i == 0 ? 1 : 0];
		return true;
	}
	public String toString(Event e, boolean b) {
		return "go to " + url.toString(e, b) + " in " + browser.toString(e, b);
	}
	@Override
	protected void execute(Event e) {
		browser.getSingle(e).goTo(url.getSingle(e));
	}
}
