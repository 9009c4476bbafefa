// Stand-in for ActiveAndroid's From (not served by any registry): the table, where clauses (their
// values bound as SQL parameters), order and limit of a Select or Delete, run on SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Query;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        return and(clause, values);
    }

    public From and(String clause, Object... values) {
        return join(" AND ", clause, values);
    }

    public From or(String clause, Object... values) {
        return join(" OR ", clause, values);
    }

    private From join(String op, String clause, Object... values) {
        if (where.length() > 0) {
            where.append(op);
        }
        where.append('(').append(clause).append(')');
        for (Object v : values) {
            // A null value is kept as a null argument here, while ActiveAndroid's From reads each
            // argument's class and fails on null.
            args.add(v == null ? null : (v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : v.toString()));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        if (delete) {
            Query.delete(type, where.length() == 0 ? null : where.toString(), args);
            // A delete ends with an empty list here, whereas ActiveAndroid's From.execute returns
            // null for a delete.
            return new ArrayList<T>();
        }
        return Query.select(type, where.length() == 0 ? null : where.toString(), args, orderBy, limit);
    }

    public <T extends Model> T executeSingle() {
        if (delete) {
            execute();
            return null;
        }
        List<T> rows = Query.select(type, where.length() == 0 ? null : where.toString(), args, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
