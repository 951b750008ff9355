/*
 * Runs DBConnectionVerifier against a live PostgreSQL whose address comes from nhs.test.dbAddress
 * in host:port form. In existing-database mode it checks the nhs role's password. In create mode
 * it checks a super account's right to create a database and requires that no database named
 * nhsinstaller* is left behind. Every case goes through data(), which turns validation on and sets
 * host and port. Error cases check only the tail of getErrorMessageId, so any prefix the verifier
 * adds does not matter.
 */
package br.org.welmeno.nhs.installer.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator.Status;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.installer.data.ConsoleInstallData;
import com.izforge.izpack.util.Platforms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * I4 against the local PostgreSQL: the nhs role (setup-db.sh) and a super account given by
 * nhs.test.dbSuperAccount / nhs.test.dbSuperPassword (default postgres/postgres).
 */
class DBConnectionVerifierTest
{
    /**
     * The address is split on ":" into host and port. An address without a colon gives a
     * one-element array, and ADDRESS[1] in data() then throws.
     */
    private static final String[] ADDRESS = System.getProperty("nhs.test.dbAddress", "localhost:5432").split(":");
    private static final String NHS_PASSWORD = System.getProperty("nhs.test.dbPassword", "nhs");
    private static final String SUPER = System.getProperty("nhs.test.dbSuperAccount", "postgres");
    private static final String SUPER_PASSWORD = System.getProperty("nhs.test.dbSuperPassword", "postgres");

    private static InstallData data(String dbConfig)
    {
        InstallData data = new ConsoleInstallData(new DefaultVariables(), Platforms.LINUX);
        data.setVariable("VALIDATE_DB", "on");
        data.setVariable("db.config", dbConfig);
        data.setVariable("DB_HOST", ADDRESS[0]);
        data.setVariable("DB_SERVER_PORT", ADDRESS[1]);
        return data;
    }

    @Test
    void existingDatabaseAcceptsTheRightNhsPasswordOnly()
    {
        InstallData data = data("existing");
        data.setVariable("DB_NHS_PASSWORD", NHS_PASSWORD);
        // A right password gives OK. A fresh verifier is then used for the error case, so its
        // message comes only from that run.
        assertEquals(Status.OK, new DBConnectionVerifier().validateData(data));

        data.setVariable("DB_NHS_PASSWORD", NHS_PASSWORD + "x");
        DBConnectionVerifier verifier = new DBConnectionVerifier();
        assertEquals(Status.ERROR, verifier.validateData(data));
        assertTrue(verifier.getErrorMessageId().endsWith("Falha na autenticação. Verifique se o usuário e a senha estão corretos."),
                verifier.getErrorMessageId());

        // a port where no server listens
        data.setVariable("DB_SERVER_PORT", "1");
        // The same verifier is reused here, so the check also shows that each validateData call
        // replaces the previous message.
        assertEquals(Status.ERROR, verifier.validateData(data));
        assertTrue(verifier.getErrorMessageId().endsWith("Conexão recusada. Verifique se o hostname e a porta estão corretos."),
                verifier.getErrorMessageId());
    }

    @Test
    void createModeCreatesAndDropsATemporaryDatabase() throws Exception
    {
        InstallData data = data("create");
        data.setVariable("DB_SUPER_ACCOUNT", SUPER);
        data.setVariable("DB_SUPER_PASSWORD", SUPER_PASSWORD);
        DBConnectionVerifier verifier = new DBConnectionVerifier();
        assertEquals(Status.OK, verifier.validateData(data), verifier.getErrorMessageId());

        // Connects to the postgres maintenance database as the super account to count leftover
        // databases; a count of 0 shows the verifier dropped the temporary one it created.
        String url = "jdbc:postgresql://" + ADDRESS[0] + ":" + ADDRESS[1] + "/postgres";
        try (Connection connection = DriverManager.getConnection(url, SUPER, SUPER_PASSWORD);
             ResultSet rs = connection.createStatement().executeQuery("select count(*) from pg_database where datname like 'nhsinstaller%'"))
        {
            // count(*) always returns exactly one row, so next() is needed only to move onto it.
            rs.next();
            assertEquals(0, rs.getInt(1));
        }

        // the nhs role may not create databases
        data.setVariable("DB_SUPER_ACCOUNT", "nhs");
        // The nhs role's own password is reused as the super account's password, so any failure
        // comes from its permissions and not from authentication.
        data.setVariable("DB_SUPER_PASSWORD", NHS_PASSWORD);
        assertEquals(Status.ERROR, verifier.validateData(data));
        assertTrue(verifier.getErrorMessageId().endsWith("Usuário sem permissão para criar banco de dados."), verifier.getErrorMessageId());
    }
}
