// Stand-in for SpatiaLite's jsqlite.Database: a SQLite database through sqlite-jdbc with mod_spatialite loaded.
package jsqlite;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.sqlite.SQLiteConfig;

public class Database {
    private Connection connection;

    /**
     * Opens the file with SQLite's open flags as jsqlite takes them (2: read-write, without
     * creating it), then loads the SpatiaLite functions.
     */
    public void open(String filename, int mode) throws SQLException {
        Properties properties = new Properties();
        properties.setProperty(SQLiteConfig.Pragma.OPEN_MODE.pragmaName, String.valueOf(mode));
        SQLiteConfig config = new SQLiteConfig(properties);
        config.enableLoadExtension(true);
        connection = config.createConnection("jdbc:sqlite:" + filename);
        Statement statement = connection.createStatement();
        statement.execute("SELECT load_extension('mod_spatialite')");
        statement.close();
    }

    public Stmt prepare(String sql) throws SQLException {
        return new Stmt(connection.prepareStatement(sql));
    }

    public void close() throws SQLException {
        connection.close();
    }
}
