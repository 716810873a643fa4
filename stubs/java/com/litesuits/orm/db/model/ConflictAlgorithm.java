// Stand-in for LiteSuits ORM's ConflictAlgorithm (library not served): the "OR ..." clause of an UPDATE.
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    Replace(" OR REPLACE ");

    private final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }

    public String getAlgorithm() {
        return sql;
    }
}
