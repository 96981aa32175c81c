package ch.njol.skript.lang;

/**
 * Stand-in for Skript's parser; the host (standin.SkriptHost) does the parsing.
 */
public class SkriptParser {

    /** What a pattern matched. */
    public static class ParseResult {
    }
}
