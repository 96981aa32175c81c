package ch.njol.skript.lang;

/**
 * Stand-in for Skript's parser; the host (standin.SkriptHost) does the parsing.
 */
public class SkriptParser {

    /** What a pattern matched. */
    public static class ParseResult {
        /** The text of the whole match. */
        public final String expr;

        public ParseResult(String expr) {
            this.expr = expr;
        }
    }
}
