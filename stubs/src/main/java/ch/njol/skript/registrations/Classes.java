package ch.njol.skript.registrations;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;

import ch.njol.skript.classes.ClassInfo;
import ch.njol.skript.classes.Parser;
import ch.njol.skript.lang.ParseContext;

/**
 * Stand-in for Skript's type registry, with the types Skript itself brings that the add-on's
 * patterns use: string, number, object and location (written location(x, y, z, yaw, pitch)).
 */
public class Classes {

    private static final Map<String, ClassInfo<?>> BY_CODE_NAME = new LinkedHashMap<>();
    static {
        registerClass(new ClassInfo<>(String.class, "string"));
        registerClass(new ClassInfo<>(Object.class, "object"));
        registerClass(new ClassInfo<>(Number.class, "number").parser(new Parser<Number>() {
            @Override
            public Number parse(String s, ParseContext context) {
                return s.matches("-?\\d+(\\.\\d+)?") ? Double.valueOf(s) : null;
            }

            @Override
            public String toString(Number o, int flags) {
                return o.doubleValue() == Math.rint(o.doubleValue()) ? String.valueOf(o.longValue()) : o.toString();
            }
        }));
        registerClass(new ClassInfo<>(Location.class, "location").parser(new Parser<Location>() {
            @Override
            public Location parse(String s, ParseContext context) {
                if (!s.matches("location\\(([^,()]+,){4}[^,()]+\\)")) {
                    return null;
                }
                String[] n = s.substring(9, s.length() - 1).split(",");
                return new Location(Double.parseDouble(n[0].trim()), Double.parseDouble(n[1].trim()), Double.parseDouble(n[2].trim()),
                        Float.parseFloat(n[3].trim()), Float.parseFloat(n[4].trim()));
            }

            @Override
            public String toString(Location o, int flags) {
                return o.toString();
            }
        }));
    }

    public static void registerClass(ClassInfo<?> info) {
        // A repeated code name silently replaces the earlier type here, whereas Skript refuses to
        // register a code name twice.
        BY_CODE_NAME.put(info.getCodeName(), info);
    }

    /** The type of that code name, or null. */
    public static ClassInfo<?> getClassInfo(String codeName) {
        // An unknown code name gives null in this stub, whereas Skript's getClassInfo throws and
        // only getClassInfoNoError returns null.
        return BY_CODE_NAME.get(codeName);
    }

    /** The type registered for the class or its nearest registered supertype. */
    public static ClassInfo<?> getSuperClassInfo(Class<?> c) {
        ClassInfo<?> found = BY_CODE_NAME.get("object");
        for (ClassInfo<?> info : BY_CODE_NAME.values()) {
            if (info.getC().isAssignableFrom(c) && found.getC().isAssignableFrom(info.getC())) {
                found = info;
            }
        }
        return found;
    }
}
