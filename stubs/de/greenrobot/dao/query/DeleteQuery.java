// Stand-in for greenDAO 1.3's de.greenrobot.dao.query.DeleteQuery: a built DELETE with its bound values.
package de.greenrobot.dao.query;

import de.greenrobot.dao.AbstractDao;

import net.sqlcipher.database.SQLiteStatement;

public class DeleteQuery<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final String[] parameters;

    DeleteQuery(AbstractDao<T, ?> dao, String sql, String[] parameters) {
        this.dao = dao;
        this.sql = sql;
        this.parameters = parameters;
    }

    /** Deletes the rows; entities already loaded stay in the identity scope. */
    public void executeDeleteWithoutDetachingEntities() {
        SQLiteStatement stmt = dao.getDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < parameters.length; i++) {
                stmt.bindString(i + 1, parameters[i]);
            }
            stmt.execute();
        } finally {
            stmt.close();
        }
    }
}
