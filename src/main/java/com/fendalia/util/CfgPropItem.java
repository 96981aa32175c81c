package com.fendalia.util;

/**
 * One configuration property: its name, group (a settings tab), description and value, which
 * keeps the type of its default (Boolean, Integer, Long or String).
 */
public class CfgPropItem {
    private final String name;
    private final String group;
    private final String description;
    private Object value;

    public CfgPropItem(String name, Object defaultValue, String group, String description) {
        this.name = name;
        this.value = defaultValue;
        this.group = group;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getDescription() {
        return description;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Sets the value from text, in the type of the current value; false when the text does not fit it. */
    public boolean setValueString(String text) {
        try {
            value = value instanceof Boolean ? Boolean.valueOf(text)
                    : value instanceof Integer ? Integer.valueOf(text.trim())
                    : value instanceof Long ? (Object) Long.valueOf(text.trim()) : text;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int intValue() {
        return ((Number) value).intValue();
    }

    public boolean booleanValue() {
        return Boolean.TRUE.equals(value);
    }

    public String stringValue() {
        return String.valueOf(value);
    }
}
