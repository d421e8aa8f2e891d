// Stand-in for SpatiaLite's jsqlite.Stmt: a prepared statement stepped row by row over sqlite-jdbc.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {
    private final PreparedStatement statement;
    private ResultSet rows;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bind(int position, String value) throws SQLException {
        statement.setString(position, value);
    }

    /** Runs the statement on the first call; each call moves to the next row, false after the last. */
    public boolean step() throws SQLException {
        if (rows == null) rows = statement.executeQuery();
        return rows.next();
    }

    public long column_long(int column) throws SQLException {
        return rows.getLong(column + 1);
    }

    public String column_string(int column) throws SQLException {
        return rows.getString(column + 1);
    }

    public void close() throws SQLException {
        statement.close();
    }
}
