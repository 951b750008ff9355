/*
 * Runs NHSController, GenericDAO and NobreakDAO against a real PostgreSQL database. Before each
 * test, TestDatabase rebuilds the database from the schema file and saves one group holding
 * nobreak SN01. Several tests insert readings with raw SQL through Ebean and read them back
 * through the field, paging and ordering queries, naming raw columns as controller code elsewhere
 * does. Other tests cover named column updates, deleting a group while a monitor transaction is
 * open, leftover worker threads, entity equality and hashing, the seed login, and the message for
 * a refused connection.
 */
package br.org.welmeno.nhs.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.MonitorDAO;
import br.org.welmeno.nhs.common.persistence.dao.NobreakDAO;
import br.org.welmeno.nhs.common.persistence.dao.PaginatedResult;
import br.org.welmeno.nhs.common.security.KeyCypher;
import br.org.welmeno.nhs.common.util.StringTableUtil;

import com.avaje.ebean.Ebean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.persistence.PersistenceException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * NHSController, GenericDAO and NobreakDAO against the schema file on PostgreSQL.
 */
public class NHSControllerTest {

	/**
	 * The nobreak saved for the current test; its id and its group's id serve as keys in the
	 * queries below.
	 */
	private Nobreak nobreak;

	@BeforeEach
	public void saveGroupWithNobreak() throws Exception {
		// Reset must come first: it recreates the schema and, on its first call, registers the
		// default Ebean server that every controller call uses.
		TestDatabase.reset();
		nobreak = TestDatabase.saveNobreak();
	}

	@Test
	public void groupIsReadBackWithNobreakEventsAndConfigs() throws Exception {
		List<NobreakGroup> groups = NHSController.getAllNobreakGroups();

		assertEquals(1, groups.size());
		Nobreak read = groups.get(0).getNobreaks().get(0);
		assertEquals("SN01", read.getSerialNumber());
		assertEquals("4000", read.getMonitor().getTcpPort());
		// The test expects one event per EnumNobreakEventType value, and below one notification
		// config per value, so adding a value to that enum changes both counts.
		assertEquals(EnumNobreakEventType.values().length, read.getEvents().size());
		assertTrue(read.isBatteryOk());
		// MainController reads the configs by the raw join column
		List<NotificationConfiguration> configs = NHSController.findByField(NotificationConfiguration.class, "CD_NOBREAK", read.getId());
		assertEquals(EnumNobreakEventType.values().length, configs.size());
	}

	@Test
	public void namedUpdatesWriteTheirColumns() throws Exception {
		nobreak.setStatus(EnumNobreakStatus.BATTERY_MODE);
		nobreak.setAlarmState(EnumNobreakAlarmState.LIGADO);
		nobreak.setShutdownBatteryTime(15);
		nobreak.setShutdownEmailSend(true);
		NobreakDAO.updateStatus(nobreak);
		// The loop covers every update type from TYPE_UPDADE_CFG_SHUTDOWN to TYPE_NOBREAK_TYPE by
		// stepping through consecutive int constants, so each named update runs once.
		for (int type = NobreakDAO.TYPE_UPDADE_CFG_SHUTDOWN; type <= NobreakDAO.TYPE_NOBREAK_TYPE; type++) {
			NobreakDAO.updateNobreak(nobreak, type);
		}

		// Reads the row back by id to check the columns that the updates above wrote.
		Nobreak read = NHSController.getById(Nobreak.class, nobreak.getId());
		assertEquals(EnumNobreakStatus.BATTERY_MODE, read.getStatus());
		assertEquals(EnumNobreakAlarmState.LIGADO, read.getAlarmState());
		assertEquals(15, read.getShutdownBatteryTime());
		assertTrue(read.isShutdownEmailSend());
	}

	@Test
	public void energyLogIsPagedAndLastPhasesAreRead() {
		// Two timestamps times three phases gives six rows; the voltage is 200.0 at the first
		// timestamp and 201.0 at the second.
		for (int minute = 0; minute < 2; minute++) {
			for (int phase = 1; phase <= 3; phase++) {
				Ebean.createSqlUpdate("insert into TB_ENERGIA_ENTRADA (CD_NOBREAK, DT_ULTIMA_ATUALIZACAO, NU_FASE, NU_TENSAO) values (:n, :d, :f, :t)")
						.setParameter("n", nobreak.getId()).setParameter("d", Timestamp.valueOf("2024-05-10 10:0" + minute + ":00"))
						.setParameter("f", phase).setParameter("t", 200.0 + minute).execute();
			}
		}

		// A page size of 4 over 6 rows gives 2 pages (4 + 2). Ordering newest first, then by
		// phase, puts phase 1 of the later timestamp, at 201.0, at the top of page 0.
		PaginatedResult<InputEnergy> pages = NHSController.findPageOrderBy(InputEnergy.class, "nobreak", nobreak, 4, "lastUpdate desc, phaseNumber asc");
		assertEquals(6, pages.getTotalRows());
		assertEquals(2, pages.getTotalPages());
		assertEquals(Integer.valueOf(1), pages.getPage(0).get(0).getPhaseNumber());
		assertEquals(Double.valueOf(201.0), pages.getPage(0).get(0).getActualTension());
		// A log row must render as many values as its header has columns.
		assertEquals(pages.getPage(1).get(0).getLogHeader().length, pages.getPage(1).get(0).toStringArray().length);

		// The three latest phase readings all carry 201.0, so the third one must too.
		List<InputEnergy> last = nobreak.getLastInputs();
		assertEquals(3, last.size());
		assertEquals(Double.valueOf(201.0), last.get(2).getActualTension());
	}

	@Test
	public void batteryReadingsOfOneDayByRawColumns() {
		// One reading falls on the previous day and two on the chosen day, inserted out of time
		// order so that the ascending sort is visible.
		String[] times = { "2024-05-10 23:00:00", "2024-05-11 08:00:00", "2024-05-11 07:00:00" };
		for (String time : times) {
			Ebean.createSqlUpdate("insert into TB_INFORMACAO_BATERIA (CD_NOBREAK, DT_ULTIMA_ATUALIZACAO, NU_CARGA) values (:n, :d, :c)")
					.setParameter("n", nobreak.getId()).setParameter("d", Timestamp.valueOf(time)).setParameter("c", 90).execute();
		}
		// as NobreakGraphsController asks for the readings of the chosen day
		Map<String, Object> map = new HashMap<String, Object>();
		// The key is an SQL expression, not a column, so the filter compares each reading's date,
		// formatted as day/month/year, with the chosen day.
		map.put("to_char(DT_ULTIMA_ATUALIZACAO, 'DD/MM/YYYY')", "11/05/2024");
		map.put("CD_NOBREAK", nobreak.getId());

		List<BatteryInformation> day = NHSController.findByFieldOrder(BatteryInformation.class, map, "DT_ULTIMA_ATUALIZACAO", true);

		// Only the two readings of the chosen day match, with the earlier hour first;
		// getLastBattery instead picks the latest of all three readings.
		assertEquals(2, day.size());
		assertEquals(Timestamp.valueOf("2024-05-11 07:00:00").getTime(), day.get(0).getLastUpdate().getTime());
		assertEquals(Timestamp.valueOf("2024-05-11 08:00:00").getTime(), nobreak.getLastBattery().getLastUpdate().getTime());
	}

	@Test
	public void savedTestIsReadBackAsTheHighestId() throws Exception {
		// Two tests are saved in turn, and findLast ordered by CD_TESTE_NOBREAK must return the
		// second one.
		NobreakTeste scheduled = new NobreakTeste(nobreak);
		NHSController.save(scheduled);
		NobreakTeste started = new NobreakTeste(nobreak);
		NHSController.save(started);

		NobreakTeste last = NHSController.findLast(NobreakTeste.class, "CD_NOBREAK", nobreak.getId(), "CD_TESTE_NOBREAK");

		assertEquals(started.getId(), last.getId());
	}

	@Test
	public void groupIsDeletedWhileTheMonitorWritesAReading() throws Exception {
		NobreakGroup group = NHSController.getById(NobreakGroup.class, nobreak.getGroup().getId());
		// A separate JDBC connection outside Ebean's pool plays the monitor and keeps its insert
		// uncommitted.
		try (Connection monitor = DriverManager.getConnection(TestDatabase.url(), "nhs", TestDatabase.password());
				PreparedStatement reading = monitor.prepareStatement("insert into TB_ENERGIA_ENTRADA (CD_NOBREAK, NU_FASE) values (?, 1)")) {
			monitor.setAutoCommit(false);
			reading.setLong(1, nobreak.getId());
			reading.executeUpdate();
			// the manager deletes the group before the monitor commits its reading
			CompletableFuture<Void> delete = CompletableFuture.runAsync(() -> {
				try {
					NHSController.delete(group);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// The pause lets the delete start while the reading is still uncommitted; after the
			// commit, the delete must finish within five seconds.
			Thread.sleep(500);
			monitor.commit();
			delete.get(5, TimeUnit.SECONDS);
		}
		// Deleting the group must also remove its nobreak, even though the reading was committed
		// during the delete.
		assertTrue(NHSController.findAll(Nobreak.class).isEmpty());
	}

	@Test
	public void readsLeaveNoWorkerThreadBehind() throws Exception {
		NHSController.getAllNobreakGroups();
		NHSController.getById(Nobreak.class, nobreak.getId());
		MonitorDAO.getByHostnamePort("127.0.0.2", "4000");
		NobreakDAO.findInGroupByNameOrSerial(nobreak.getGroup().getId(), "SN");

		// Threads named pool- come from the default executor thread factory; each must end within
		// two seconds of the reads, so no executor is left running.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("pool-")) {
				thread.join(2000);
				assertFalse(thread.isAlive(), thread.getName());
			}
		}
	}

	@Test
	public void equalGroupsAndTestsHashAlike() {
		NobreakGroup read = NHSController.getById(NobreakGroup.class, nobreak.getGroup().getId());
		// The saved group and the one read back are different objects for the same row; a set must
		// keep just one, which needs equals and hashCode to agree.
		assertEquals(1, new HashSet<NobreakGroup>(Arrays.asList(nobreak.getGroup(), read)).size());

		// a test with only its nobreak set, as the schedule dialog starts one
		NobreakTeste scheduled = new NobreakTeste(nobreak);
		// equals must return false for an object of another type.
		assertFalse(scheduled.equals("SN01"));
		// Two tests for the same nobreak, neither with an id yet, must be equal and hash alike.
		assertEquals(1, new HashSet<NobreakTeste>(Arrays.asList(scheduled, new NobreakTeste(nobreak))).size());
	}

	@Test
	public void seedUserLogsInWithAdminPassword() {
		// Reads the seed user from the schema file; its stored password must equal the encoding of
		// the typed text.
		NHSUser admin = NHSController.getByField(NHSUser.class, "login", "admin");

		assertEquals(admin.getPassword(), KeyCypher.encrypt("admin"));
	}

	@Test
	public void refusedConnectionGivesTheOfflineMessage() {
		// Port 1 on loopback refuses the connection, which gives a real driver exception to
		// format.
		SQLException refused = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:postgresql://127.0.0.1:1/nhs", "nhs", "nhs"));
		// The expected text is taken from the string table, so the test follows any change to that
		// message.
		String offline = StringTableUtil.getMessageByID(30);

		assertEquals(offline, NHSController.getFormattedExceptionMessage(refused));
		// Ebean hands the driver's exception on wrapped like this
		assertEquals(offline, NHSController.getFormattedExceptionMessage(new PersistenceException(refused)));
	}
}
