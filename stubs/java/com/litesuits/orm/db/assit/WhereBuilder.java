// Stand-in for LiteSuits ORM's WhereBuilder (library not served): the WHERE clause of a delete or
// update on one entity class, with its arguments.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    public WhereBuilder equals(String column, Object value) {
        where.append(column).append("=?");
        args.add(value);
        return this;
    }

    public WhereBuilder and() {
        where.append(" AND ");
        return this;
    }

    /** 整段替换条件 */
    public WhereBuilder where(String whereClause, Object... whereArgs) {
        where.setLength(0);
        where.append(whereClause);
        args.clear();
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public String getWhere() {
        return where.toString();
    }

    public Object[] getArgs() {
        return args.toArray();
    }
}
