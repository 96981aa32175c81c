package elvitia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions (joined with AND) and the row limit of a SELECT.
 */
public class Selecter {
    private final List<WhereSQL> wheres = new ArrayList<>();
    private int limit;

    public Selecter whereAnd(List<WhereSQL> wheres) {
        this.wheres.addAll(wheres);
        return this;
    }

    public Selecter limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<WhereSQL> getWheres() {
        return wheres;
    }

    public int getLimit() {
        return limit;
    }
}
