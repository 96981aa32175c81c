/*
 * Runs a plug-in's Skript syntax without a game server. main builds the class that plugin.yml
 * names, enables it and passes each trimmed, non-comment line to run; a runtime exception becomes
 * a SEVERE line, and reading goes on with the next line. run asks parse for an effect, then a
 * condition, then an expression. parse turns each pattern into a tree and matches it with match,
 * which backtracks over alternatives and over slot ends, longest first. value can call parse
 * again, so expressions nest. Unlike Skript, lines are never grouped under events by indentation:
 * each line runs alone against one empty event.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BiPredicate;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import ch.njol.skript.Skript;
import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.Condition;
import ch.njol.skript.lang.Effect;
import ch.njol.skript.lang.Expression;
import ch.njol.skript.lang.ParseContext;
import ch.njol.skript.lang.SkriptParser;
import ch.njol.skript.lang.SyntaxElement;
import ch.njol.skript.registrations.Classes;
import ch.njol.util.Kleenean;

/**
 * Stand-in for a Minecraft server with Skript: loads the plug-in that plugin.yml names, enables
 * it, runs script lines (from the file given, else standard input) and disables it at the end.
 * A line is matched against the registered effects, then conditions, then expressions: literal
 * text, [optional] parts, (a|b) choices and %type% slots, filled by a "quoted" string, a value the
 * type's parser reads or a registered expression of that type. An effect runs; a condition or
 * expression prints its value.
 */
public class SkriptHost {

    public static void main(String[] args) throws Exception {
        Map<String, Object> description;
        try (InputStream in = SkriptHost.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.setName((String) description.get("name"));
        plugin.onEnable();
        Event event = new Event() {
        };
        try (BufferedReader lines = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = lines.readLine()) != null;) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    try {
                        run(line, event);
                    } catch (RuntimeException e) {
                        System.out.println("[SEVERE]: " + line + ": " + e);
                    }
                }
            }
        }
        plugin.onDisable();
        System.exit(0);
    }

    static void run(String line, Event event) {
        SyntaxElement element = parse(line, Skript.EFFECTS, Object.class);
        if (element == null) {
            element = parse(line, Skript.CONDITIONS, Object.class);
        }
        if (element == null) {
            element = parse(line, Skript.EXPRESSIONS, Object.class);
        }
        if (element instanceof Effect effect) {
            effect.run(event);
        } else if (element instanceof Condition condition) {
            System.out.println(condition.check(event));
        } else if (element instanceof Expression<?> expression) {
            StringJoiner values = new StringJoiner(", ");
            Object[] array = expression.getArray(event);
            for (int i = 0; array != null && i < array.length; i++) {
                values.add(text(array[i]));
            }
            System.out.println(values);
        } else {
            System.out.println("Can't understand this line: " + line);
        }
    }

    /** The first registered element one of whose patterns matches the whole text and accepts it. */
    static SyntaxElement parse(String text, List<Skript.SyntaxInfo> infos, Class<?> type) {
        for (Skript.SyntaxInfo info : infos) {
            if (info.returnType() != null && !type.isAssignableFrom(info.returnType())) {
                continue;
            }
            for (int i = 0; i < info.patterns().length; i++) {
                int matchedPattern = i;
                List<Expression<?>> slots = new ArrayList<>();
                SyntaxElement[] found = new SyntaxElement[1];
                match(pattern(info.patterns()[i]), 0, text, 0, slots, (end, filled) -> {
                    if (end != text.length()) {
                        return false;
                    }
                    try {
                        SyntaxElement element = (SyntaxElement) info.type().getDeclaredConstructor().newInstance();
                        // The parse result given to init is empty. Skript fills in the matched
                        // text, parse marks and tags, so an element that reads them gets only
                        // defaults here.
                        if (element.init(filled.toArray(new Expression<?>[0]), matchedPattern, Kleenean.FALSE, new SkriptParser.ParseResult())) {
                            found[0] = element;
                            return true;
                        }
                        return false;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                if (found[0] != null) {
                    return found[0];
                }
            }
        }
        return null;
    }

    /**
     * A pattern as a list of parts: a Character, a String[] slot {type}, or a List of alternatives
     * (each a list of parts; an optional part has an empty alternative).
     */
    static List<Object> pattern(String pattern) {
        return List.of(alternatives(pattern, new int[] {0}, '\0'));
    }

    private static List<List<Object>> alternatives(String pattern, int[] at, char close) {
        List<List<Object>> alternatives = new ArrayList<>();
        List<Object> parts = new ArrayList<>();
        alternatives.add(parts);
        while (at[0] < pattern.length()) {
            char c = pattern.charAt(at[0]++);
            if (c == close) {
                break;
            } else if (c == '|') {
                parts = new ArrayList<>();
                alternatives.add(parts);
            } else if (c == '(' || c == '[') {
                List<List<Object>> group = alternatives(pattern, at, c == '(' ? ')' : ']');
                if (c == '[') {
                    group.add(List.of());
                }
                parts.add(group);
            } else if (c == '%') {
                int end = pattern.indexOf('%', at[0]);
                // All the text between the percent signs is used as one class-info code name.
                // Skript also reads plural forms and flags, such as a leading minus, in that
                // place.
                parts.add(new String[] {pattern.substring(at[0], end)});
                at[0] = end + 1;
            } else {
                parts.add(c);
            }
        }
        return alternatives;
    }

    /** Matches parts[index..] against text from pos; next decides on the end reached and the slots filled. */
    @SuppressWarnings("unchecked")
    static boolean match(List<Object> parts, int index, String text, int pos, List<Expression<?>> slots, BiPredicate<Integer, List<Expression<?>>> next) {
        if (index == parts.size()) {
            return next.test(pos, slots);
        }
        Object part = parts.get(index);
        if (part instanceof Character c) {
            if (c == ' ') {
                while (pos < text.length() && text.charAt(pos) == ' ') {
                    pos++;
                }
                return match(parts, index + 1, text, pos, slots, next);
            }
            return pos < text.length() && Character.toLowerCase(text.charAt(pos)) == Character.toLowerCase(c)
                    && match(parts, index + 1, text, pos + 1, slots, next);
        }
        if (part instanceof List<?> group) {
            for (Object alternative : group) {
                List<Object> rest = new ArrayList<>((List<Object>) alternative);
                rest.addAll(parts.subList(index + 1, parts.size()));
                if (match(rest, 0, text, pos, slots, next)) {
                    return true;
                }
            }
            return false;
        }
        String type = ((String[]) part)[0];
        for (int end = text.length(); end > pos; end--) {
            Expression<?> value = value(text.substring(pos, end).trim(), type);
            if (value != null) {
                slots.add(value);
                if (match(parts, index + 1, text, end, slots, next)) {
                    return true;
                }
                slots.remove(slots.size() - 1);
            }
        }
        return false;
    }

    /** The slot's value read from text: a string literal, a literal of the type, or an expression. */
    static Expression<?> value(String text, String type) {
        ClassInfo<?> info = Classes.getClassInfo(type);
        if (info == null || text.isEmpty()) {
            return null;
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") && text.indexOf('"', 1) == text.length() - 1
                && info.getC().isAssignableFrom(String.class)) {
            return new Literal<>(text.substring(1, text.length() - 1));
        }
        Parser<?> parser = info.getParser();
        Object parsed = parser == null ? null : parser.parse(text, ParseContext.DEFAULT);
        if (parsed != null) {
            return new Literal<>(parsed);
        }
        return (Expression<?>) parse(text, Skript.EXPRESSIONS, info.getC());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String text(Object value) {
        Parser parser = Classes.getSuperClassInfo(value.getClass()).getParser();
        return parser == null ? String.valueOf(value) : parser.toString(value, 0);
    }

    /** A slot filled with a value written in the line. */
    static class Literal<T> implements Expression<T> {

        private final T value;

        Literal(T value) {
            this.value = value;
        }

        @Override
        public T getSingle(Event e) {
            return value;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] getArray(Event e) {
            T[] array = (T[]) Array.newInstance(value.getClass(), 1);
            array[0] = value;
            return array;
        }

        @Override
        public boolean isSingle() {
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<? extends T> getReturnType() {
            return (Class<? extends T>) value.getClass();
        }

        @Override
        public boolean init(Expression<?>[] exprs, int matchedPattern, Kleenean isDelayed, SkriptParser.ParseResult parseResult) {
            return true;
        }

        @Override
        public String toString(Event e, boolean debug) {
            return text(value);
        }

        @Override
        public String toString() {
            return text(value);
        }
    }
}
