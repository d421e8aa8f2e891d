// Stand-in for greenDAO 1.3's de.greenrobot.dao.query.QueryBuilder: conditions, order and limit become SQL with bound values.
package de.greenrobot.dao.query;

import android.database.Cursor;
import android.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryBuilder<T> {
    /** Logs each query's SQL, and its values, to the "greenDAO" tag. */
    public static boolean LOG_SQL;
    public static boolean LOG_VALUES;

    private final AbstractDao<T, ?> dao;
    private final List<WhereCondition> whereConditions = new ArrayList<>();
    private final StringBuilder orderBuilder = new StringBuilder();
    private Integer limit;

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /** Adds conditions, all of which must hold. */
    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... condMore) {
        // Conditions are added without checks here; greenDAO throws DaoException when a
        // condition's property is not one of this DAO's properties.
        whereConditions.add(cond);
        whereConditions.addAll(Arrays.asList(condMore));
        return this;
    }

    /** One condition, on the alias T, that holds when all the given ones hold. */
    public WhereCondition and(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        List<WhereCondition> conditions = new ArrayList<>(Arrays.asList(cond1, cond2));
        conditions.addAll(Arrays.asList(condMore));
        StringBuilder builder = new StringBuilder("(");
        List<Object> values = new ArrayList<>();
        appendConditions(builder, values, conditions, "T");
        return new WhereCondition.StringCondition(builder.append(')').toString(), values.toArray());
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        for (Property property : properties) {
            orderBuilder.append(orderBuilder.length() == 0 ? " ORDER BY T.\"" : ",T.\"").append(property.columnName).append("\" ASC");
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<T> list() {
        StringBuilder builder = new StringBuilder();
        List<Object> values = new ArrayList<>();
        appendWhere(builder, values, "T");
        builder.append(orderBuilder);
        if (limit != null) {
            builder.append(" LIMIT ?");
            values.add(limit);
        }
        return dao.queryRaw(log(builder.toString(), values), toStrings(values));
    }

    public long count() {
        StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM \"").append(dao.getTablename()).append("\" T");
        List<Object> values = new ArrayList<>();
        appendWhere(builder, values, "T");
        Cursor cursor = dao.getDatabase().rawQuery(log(builder.toString(), values), toStrings(values));
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /** DELETE takes no alias, so the conditions name the table itself. */
    public DeleteQuery<T> buildDelete() {
        String table = "\"" + dao.getTablename() + "\"";
        StringBuilder builder = new StringBuilder("DELETE FROM ").append(table);
        List<Object> values = new ArrayList<>();
        appendWhere(builder, values, table);
        return new DeleteQuery<>(dao, log(builder.toString(), values), toStrings(values));
    }

    private void appendWhere(StringBuilder builder, List<Object> values, String tableAlias) {
        if (!whereConditions.isEmpty()) {
            builder.append(" WHERE ");
            appendConditions(builder, values, whereConditions, tableAlias);
        }
    }

    private static void appendConditions(StringBuilder builder, List<Object> values, List<WhereCondition> conditions, String tableAlias) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) builder.append(" AND ");
            conditions.get(i).appendTo(builder, tableAlias);
            conditions.get(i).appendValuesTo(values);
        }
    }

    private static String log(String sql, List<Object> values) {
        if (LOG_SQL) Log.d("greenDAO", "Built SQL for query: " + sql);
        if (LOG_VALUES) Log.d("greenDAO", "Values for query: " + values);
        return sql;
    }

    private static String[] toStrings(List<Object> values) {
        String[] strings = new String[values.size()];
        for (int i = 0; i < strings.length; i++) {
            // A null value throws NullPointerException here; greenDAO passes it on as a null
            // string.
            strings[i] = values.get(i).toString();
        }
        return strings;
    }
}
