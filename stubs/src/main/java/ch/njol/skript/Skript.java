package ch.njol.skript;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

import ch.njol.skript.lang.Condition;
import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.ExpressionType;

/**
 * Stand-in for Skript's registry of add-ons and syntax (no registry serves Skript): the add-ons'
 * effects, conditions and expressions with their patterns, for standin.SkriptHost to run.
 */
public class Skript {

    /** One registered syntax element: its class, the type it returns (expressions) and its patterns. */
    public record SyntaxInfo(Class<?> type, Class<?> returnType, String... patterns) {
    }

    public static final List<SyntaxInfo> EFFECTS = new ArrayList<>();
    public static final List<SyntaxInfo> CONDITIONS = new ArrayList<>();
    public static final List<SyntaxInfo> EXPRESSIONS = new ArrayList<>();

    public static void registerAddon(JavaPlugin plugin) {
    }

    public static <E extends Expression<T>, T> void registerExpression(Class<E> c, Class<T> returnType, ExpressionType type, String... patterns) {
        EXPRESSIONS.add(new SyntaxInfo(c, returnType, patterns));
    }

    public static void registerEffect(Class<? extends Effect> c, String... patterns) {
        EFFECTS.add(new SyntaxInfo(c, null, patterns));
    }

    public static void registerCondition(Class<? extends Condition> c, String... patterns) {
        CONDITIONS.add(new SyntaxInfo(c, null, patterns));
    }
}
