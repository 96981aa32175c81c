package elvitia.model;

/**
 * One WHERE condition: the column with its operator ("id=", "name like ") and the value, which is
 * bound as a statement parameter.
 */
public class WhereSQL {
    private final String field;
    private final Object value;

    public WhereSQL(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
