/*
 * Checks the database settings typed in the installer, but only when VALIDATE_DB is "on". If
 * db.config is anything but "create", it connects to database nhs as user nhs and runs a trivial
 * query. If it is "create", it connects to database postgres with the super account, then creates
 * and drops a throwaway database to show it has that right. On failure it stores the connection in
 * database and a Portuguese hint in message. getErrorMessage later combines the two, so
 * validateData must run before the message accessors.
 */
package br.org.welmeno.nhs.installer.validator;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.postgresql.util.PSQLException;

/**
 * This class checks whether a database connection can be established using a given hostname, port, username
 * and password.
 */
public class DBConnectionVerifier implements DataValidator
{
    /**
     * Shared by all instances; only the first constructor call adds the file handler, so repeated
     * construction neither opens more files nor duplicates log lines.
     */
    private static Logger logger = Logger.getLogger(DBConnectionVerifier.class.getName());

    /**
     * This is a prefix only, and a millisecond timestamp is added to it for each check.
     */
    private static final String TMP_DB_NAME = "NHSINSTALLER";
    private static final String NHS = "nhs";
    private static final String POSTGRES = "postgres";

    /**
     * Holds the last connection attempted, so the error text can show its URL.
     */
    private DBConnection database;
    /**
     * Set only when validation fails.
     */
    private String message;

    public DBConnectionVerifier()
    {
        try
        {
            if (logger.getHandlers().length == 0)
            {
                // The log goes to dbconnectionverifier.log in the system temp directory, and
                // append mode keeps the entries of earlier runs.
                logger.addHandler(new FileHandler(System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + "dbconnectionverifier.log", true));
            }
        }
        catch (IOException e)
        {
            // If the log file cannot be opened, the warning still goes through the logger's parent
            // handlers.
            logger.warning("Nested exception is : " + e.fillInStackTrace().getMessage());
        }
    }

//CHECKSTYLE:OFF
    @Override
    public boolean getDefaultAnswer()
    {
        return true;
    }

    @Override
    public String getErrorMessageId()
    {
        // Both accessors return the composed text itself rather than a lookup key.
        return getErrorMessage();
    }

    @Override
    public String getWarningMessageId()
    {
        return getErrorMessage();
    }

    private String getErrorMessage()
    {
        // A typical result is the prefix, then the connection URL and a newline, then for example
        // "Falha na autenticação...".
        StringBuilder message = new StringBuilder("Error verificando base de dados: ");
        if (database != null)
        {
            message.append(database.getURL() + "\n");
        }
        if (this.message != null)
        {
            message.append(this.message);
        }
        
        return message.toString();
    }

//CHECKSTYLE:ON
    @Override
    public Status validateData(InstallData data)
    {
        Status result = Status.OK;
        String validate = data.getVariable("VALIDATE_DB");
        // Any value other than "on" skips every check and returns OK.
        if (validate.equals("on"))
        {
            try
            {
                String dbconfig = data.getVariable("db.config");
                // A missing db.config is treated like an existing database, so the nhs account is
                // checked.
                if (dbconfig == null || !dbconfig.equals("create"))
                {
                    String dbUser = NHS;
                    String dbPassword = data.getVariable("DB_NHS_PASSWORD");
                    String dbPort = data.getVariable("DB_SERVER_PORT");
                    String dbHost = data.getVariable("DB_HOST");
                    String dbName = NHS;
                    database = new DBConnection(dbHost, dbPort, dbName, dbUser, dbPassword);
                    // Running a query makes sure the login and the database really work, beyond
                    // only building the connection object.
                    database.executeSQL("select 1");
                }
                else
                {
                    String dbSuperUser = data.getVariable("DB_SUPER_ACCOUNT");
                    String dbSuperPassword = data.getVariable("DB_SUPER_PASSWORD");
                    String dbHost = data.getVariable("DB_HOST");
                    String dbPort = data.getVariable("DB_SERVER_PORT");
                    String dbName = POSTGRES;
                    // The super account connects to the postgres database because nhs may not
                    // exist yet in this mode.
                    database = new DBConnection(dbHost, dbPort, dbName, dbSuperUser, dbSuperPassword);
                    database.executeSQL("select 1");
                    // checks that the super user may create and drop databases
                    String testDatabaseName = TMP_DB_NAME + System.currentTimeMillis();
                    database.executeSQL("create database " + testDatabaseName);
                    // The drop runs right after the create, so no test database is left behind
                    // when both succeed.
                    database.executeSQL("drop database " + testDatabaseName);
                }
            }
//CHECKSTYLE:OFF
            catch (PSQLException pse)
            {
                // A driver error makes the panel show an error, with a hint picked from the server
                // text.
                result = Status.ERROR;
                logger.warning("Exception : " + pse.fillInStackTrace().getMessage());
                // Matches both English and Portuguese server texts, so localized PostgreSQL
                // messages map to the same hint; the prefixes must follow the server wording
                // exactly. The driver's own refusal names the host and port ("Connection to
                // host:port refused. ..."), so only its fixed part is matched.
                if (pse.getMessage().startsWith("FATAL: password authentication failed") || pse.getMessage().startsWith("FATAL: autentica"))
                {
                    message = "Falha na autenticação. Verifique se o usuário e a senha estão corretos.";
                }
                else if (pse.getMessage().contains("refused. Check that the hostname and port"))
                {
                    message = "Conexão recusada. Verifique se o hostname e a porta estão corretos.";
                }
                else if (pse.getMessage().startsWith("FATAL: database \"postgres\" does not exist") || pse.getMessage().startsWith("FATAL: banco de dados \"postgres\" n"))
                {
                    message = "Base de dados \"postges\" não existe.";
                }
                else if (pse.getMessage().startsWith("FATAL: database \"nhs\" does not exist") || pse.getMessage().startsWith("FATAL: banco de dados \"nhs\" n"))
                {
                    message = "Base de dados \"nhs\" não existe.";
                }
                else if (pse.getMessage().startsWith("ERROR: permission denied to create database"))
                {
                    message = "Usuário sem permissão para criar banco de dados.";
                }
                else
                {
                    // Any other driver text is shown unchanged.
                    message = pse.getMessage();
                }
            }
            catch (Exception se)
            {
                // Failures that are not PSQLException also give ERROR, with their own message
                // shown.
                result = Status.ERROR;
                logger.warning("Exception : " + se.fillInStackTrace().getMessage());
                message = se.fillInStackTrace().getMessage();
            }
//CHECKSTYLE:ON
        }
        return result;
    }
}
