package br.org.welmeno.nhs.installer.validator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Conexão JDBC com um servidor PostgreSQL, usada pelo instalador para verificar a base de dados.
 */
public class DBConnection
{
    private final String url;
    private final String user;
    private final String password;

    public DBConnection(String host, String port, String dbName, String user, String password)
    {
        this.url = "jdbc:postgresql://" + host + ":" + port + "/" + dbName;
        this.user = user;
        this.password = password;
    }

    public String getURL()
    {
        return url;
    }

    /**
     * Opens a connection, runs the statement and closes the connection; driver failures reach the
     * caller as the driver's SQLException (PSQLException).
     */
    public void executeSQL(String sql) throws SQLException
    {
        // A new connection each call, no pooling. try-with-resources closes the statement and the
        // connection even when execute throws.
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement())
        {
            statement.execute(sql);
        }
    }
}
