/*
 * Skript effect for "close %browser%": init keeps the parsed browser expression, and execute
 * resolves it for the current event and stops that browser.
 */
package com.lanrevio.GameBuSK.effects;

import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.util.Kleenean;

import com.lanrevio.GameBuSK.GameBuSK;

import org.bukkit.event.Event;

public class EffCloseBrowser extends Effect {
	private Expression<GWebDriver> browser;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		browser = (Expression<GWebDriver>) expr[0];
		return true;
	}
	public String toString(Event e, boolean b) {
		return "close window";
	}
	@Override
	protected void execute(Event e) { 
		GWebDriver locbrowser = browser.getSingle(e);
		try {
			locbrowser.stop();
		}catch (NullPointerException n) {
			// A missing browser arrives as null and fails at stop; the stack trace prints only in
			// debug mode, but the warning always prints.
			if(GameBuSK.debug) {
				n.printStackTrace();
			}
			System.out.println("[SEVERE]: The browser " + browser + " does not exist, Did you name it correctly? Was it already closed?");
		}
	}
}
