// Stand-in for greenDAO 1.3's de.greenrobot.dao.Property: one column of an entity and the conditions on it.
package de.greenrobot.dao;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.query.WhereCondition.PropertyCondition;

import java.util.Collection;

public class Property {
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    public WhereCondition eq(Object value) {
        return new PropertyCondition(this, "=?", value);
    }

    public WhereCondition like(String value) {
        return new PropertyCondition(this, " LIKE ?", value);
    }

    public WhereCondition between(Object value1, Object value2) {
        return new PropertyCondition(this, " BETWEEN ? AND ?", value1, value2);
    }

    public WhereCondition in(Collection<?> inValues) {
        StringBuilder builder = new StringBuilder(" IN (");
        for (int i = 0; i < inValues.size(); i++) {
            builder.append(i > 0 ? ",?" : "?");
        }
        return new PropertyCondition(this, builder.append(')').toString(), inValues.toArray());
    }
}
