// Stand-in for LiteSuits ORM's ColumnsValue (library not served): the columns an update sets, with
// their values. Takes any Map<String, ?> because the app passes a HashMap<String, String>.
package com.litesuits.orm.db.model;

import java.util.Map;

public class ColumnsValue {
    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public ColumnsValue(Map<String, ?> map) {
        columns = map.keySet().toArray(new String[0]);
        values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = map.get(columns[i]);
        }
    }
}
