// Stand-in for greenDAO 1.3's de.greenrobot.dao.query.WhereCondition: a piece of WHERE clause with its bound values.
package de.greenrobot.dao.query;

import de.greenrobot.dao.Property;

import java.util.Collections;
import java.util.List;

public interface WhereCondition {

    void appendTo(StringBuilder builder, String tableAlias);

    void appendValuesTo(List<Object> values);

    class PropertyCondition implements WhereCondition {
        private final Property property;
        private final String op;
        private final Object[] values;

        /** op follows the column, e.g. "=?"; a Boolean value of a boolean property binds as 1 or 0. */
        public PropertyCondition(Property property, String op, Object... values) {
            this.property = property;
            this.op = op;
            this.values = values;
            // Only Boolean values of boolean properties are converted here; greenDAO also turns a
            // Date into its milliseconds for a Date property and throws DaoException for an array
            // value.
            for (int i = 0; i < values.length; i++) {
                if ((property.type == Boolean.class || property.type == boolean.class) && values[i] instanceof Boolean) {
                    values[i] = (Boolean) values[i] ? 1 : 0;
                }
            }
        }

        @Override
        public void appendTo(StringBuilder builder, String tableAlias) {
            builder.append(tableAlias).append(".\"").append(property.columnName).append('"').append(op);
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            Collections.addAll(values, this.values);
        }
    }

    /** Ready-made SQL with its values. */
    class StringCondition implements WhereCondition {
        private final String string;
        private final Object[] values;

        public StringCondition(String string, Object... values) {
            this.string = string;
            this.values = values;
        }

        @Override
        public void appendTo(StringBuilder builder, String tableAlias) {
            builder.append(string);
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            Collections.addAll(values, this.values);
        }
    }
}
