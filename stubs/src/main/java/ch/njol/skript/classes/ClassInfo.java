package ch.njol.skript.classes;

/**
 * Stand-in for Skript's type description: a Java class under the code name that patterns use in
 * %slots%, with its parser.
 */
public class ClassInfo<T> {

    private final Class<T> c;
    private final String codeName;
    private Parser<? extends T> parser;

    public ClassInfo(Class<T> c, String codeName) {
        this.c = c;
        this.codeName = codeName;
    }

    public ClassInfo<T> parser(Parser<? extends T> parser) {
        this.parser = parser;
        return this;
    }

    public Class<T> getC() {
        return c;
    }

    public String getCodeName() {
        return codeName;
    }

    public Parser<? extends T> getParser() {
        return parser;
    }
}
