/*
 * Script expression that gives a location's yaw wrapped into the range 0 up to 360 degrees.
 */
package com.lanrevio.GameBuSK.expressions;

import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.util.SimpleExpression;
import ch.njol.util.Kleenean;

import org.bukkit.Location;
import org.bukkit.event.Event;

/**
 * "[gamebuster's] [fixed] yaw of %location%": the location's yaw brought into 0 to 360 degrees.
 */
public class ExprYaw extends SimpleExpression<Number> {
	private Expression<Location> location;
	@SuppressWarnings("unchecked")
	public boolean init(Expression<?>[] expr, int i, Kleenean k, SkriptParser.ParseResult p) {
		location = (Expression<Location>) expr[0];
		return true;
	}
	@Override
	protected Number[] get(Event e) {
		Location l = location.getSingle(e);
		// Java's % keeps the sign of the dividend, so 360 is added before the second %: -90 gives
		// -90, then 270, then 270, and 450 gives 90, then 450, then 90.
		return l == null ? new Number[0] : new Number[] {((l.getYaw() % 360) + 360) % 360};
	}
	public boolean isSingle() {
		return true;
	}
	public Class<? extends Number> getReturnType() {
		return Number.class;
	}
	public String toString(Event e, boolean b) {
		return "fixed yaw of " + location.toString(e, b);
	}
}
