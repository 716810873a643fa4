// Stand-in for LiteSuits ORM's QueryBuilder (library not served): a SELECT on one entity class
// with where, order and limit. A where clause may carry its own "order by ... limit ?,?".
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private final StringBuilder order = new StringBuilder();
    private String limit;

    private QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<T>(queryClass);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        return append(column + "=?", value);
    }

    public QueryBuilder<T> whereGreaterThan(String column, Object value) {
        return append(column + ">?", value);
    }

    public QueryBuilder<T> whereAppendAnd() {
        where.append(" AND ");
        return this;
    }

    /** 整段替换条件 */
    public QueryBuilder<T> where(String whereClause, Object... whereArgs) {
        where.setLength(0);
        args.clear();
        append(whereClause);
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        order.append(order.length() == 0 ? "" : ",").append(column).append(" DESC");
        return this;
    }

    public QueryBuilder<T> limit(int start, int count) {
        limit = start + "," + count;
        return this;
    }

    private QueryBuilder<T> append(String clause, Object... values) {
        where.append(clause);
        args.addAll(Arrays.asList(values));
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** 拼出 SQL 的尾部：WHERE / ORDER BY / LIMIT */
    public String getTail() {
        StringBuilder sb = new StringBuilder();
        if (where.length() > 0) sb.append(" WHERE ").append(where);
        if (order.length() > 0) sb.append(" ORDER BY ").append(order);
        if (limit != null) sb.append(" LIMIT ").append(limit);
        return sb.toString();
    }

    public Object[] getArgs() {
        return args.toArray();
    }
}
