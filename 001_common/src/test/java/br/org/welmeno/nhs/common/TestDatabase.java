package br.org.welmeno.nhs.common;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.location.Location;
import br.org.welmeno.nhs.common.domain.monitor.Monitor;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.Environment;

import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebeaninternal.server.lib.sql.DataSourcePool;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Test helper: resets database nhs from the schema file and registers the default Ebean server
 * "pg" the way the manager's InitializationHelper.setupDatabase does. Address and password come
 * from the system properties nhs.test.dbAddress (default localhost:5432) and nhs.test.dbPassword
 * (default nhs). The role and database must exist (setup-db.sh).
 */
public final class TestDatabase {

	/** Config of the server once created; its data source is then Ebean's pool. */
	private static ServerConfig config;

	/**
	 * Counts the resets and scales the sequence start. The first reset sets every sequence to
	 * 1,000,000, the second to 2,000,000, and so on.
	 */
	private static int resets;

	private TestDatabase() {
	}

	public static String address() {
		return System.getProperty("nhs.test.dbAddress", "localhost:5432");
	}

	public static String password() {
		return System.getProperty("nhs.test.dbPassword", "nhs");
	}

	public static String url() {
		return "jdbc:postgresql://" + address() + "/nhs";
	}

	/**
	 * Drops and recreates schema public, loads /sql/nhs-schema.sql (tables and seed), and creates
	 * the Ebean server on the first call.
	 */
	public static synchronized void reset() throws SQLException {
		if (config != null) {
			// closes the pooled connections, which may sit idle in a transaction (Ebean draws
			// sequence batches that way) and so would block the DROP
			((DataSourcePool) config.getDataSource()).reset();
		}
		// The DROP runs on its own DriverManager connection, outside Ebean's pool.
		try (Connection connection = DriverManager.getConnection(url(), "nhs", password());
				Statement statement = connection.createStatement();
				PreparedStatement sequences = connection.prepareStatement("SELECT setval(oid, ?) FROM pg_class"
						+ " WHERE relkind = 'S' AND relnamespace = 'public'::regnamespace")) {
			// background work of the last test (the monitor stand-in, a refresh) may still hold a
			// table the DROP needs; PostgreSQL then ends the deadlock by failing the DROP, so it is
			// tried again
			for (int tries = 1; ; tries++) {
				try {
					statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
					break;
				} catch (SQLException e) {
					// Only a deadlock (SQLState 40P01) is retried, for at most 5 tries. Any other
					// error, or a fifth deadlock, reaches the caller.
					if (!"40P01".equals(e.getSQLState()) || tries == 5) {
						throw e;
					}
				}
			}
			// The whole schema file runs as one multi-statement string.
			statement.execute(schema());
			// Ebean keeps a batch of ids drawn from each sequence, so every reset moves the new
			// sequences past the ids it may still hold.
			resets++;
			// On the third reset, for example, setval puts each sequence at 3,000,000, so the next
			// id drawn is above it.
			sequences.setLong(1, resets * 1000000L);
			sequences.execute();
		}
		// The server is created once, after the first schema load. Later resets reuse it.
		if (config == null) {
			createServer();
		}
	}

	/**
	 * Saves group "Grupo 1" with one nobreak, "Nobreak 1" (SN01) of the monitor at 127.0.0.2:4000,
	 * and returns the nobreak.
	 */
	public static Nobreak saveNobreak() throws NHSDatabaseException {
		NobreakGroup group = new NobreakGroup(null, "Grupo 1", new ArrayList<Nobreak>());
		Nobreak nobreak = new Nobreak();
		// Defaults come first so that the setters below decide those fields.
		nobreak.populateDefaults();
		nobreak.setName("Nobreak 1");
		nobreak.setSerialNumber("SN01");
		nobreak.setHostname("socket://127.0.0.2:4000");
		nobreak.setGroup(group);
		nobreak.setMonitor(new Monitor("127.0.0.2", "4000"));
		nobreak.setLocation(new Location(null, "Rua A, 10", -23.5, -46.6));
		group.getNobreaks().add(nobreak);
		// Only the group is saved; tests then read the nobreak's id, so the nobreak is written
		// with it.
		NHSController.save(group);
		return nobreak;
	}

	private static String schema() {
		InputStream in = TestDatabase.class.getResourceAsStream("/sql/nhs-schema.sql");
		try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The delimiter "\\A" matches only the start of input, so next() returns the whole
			// file. An empty file throws NoSuchElementException, and a missing resource gives a
			// null stream that the Scanner rejects.
			return scanner.useDelimiter("\\A").next();
		}
	}

	private static void createServer() {
		DataSourceConfig ds = new DataSourceConfig();
		ds.setDriver("org.postgresql.Driver");
		ds.setUsername("nhs");
		ds.setPassword(password());
		ds.setUrl(url());
		ds.setHeartbeatSql("select 1");

		config = new ServerConfig();
		config.setName("pg");
		config.setDataSourceConfig(ds);
		// No DDL: the tables come only from the schema file loaded by reset.
		config.setDdlGenerate(false);
		config.setDdlRun(false);
		// As the default server, it is the one the static Ebean calls in the tests reach.
		config.setDefaultServer(true);

		// Only classes in this set are mapped.
		for (Class<?> clazz : Environment.getEntitiesSet()) {
			config.addClass(clazz);
		}

		EbeanServerFactory.create(config);
	}
}
