/*
 * Checks DatabaseCoordinator, the monitor's write queue, against PostgreSQL. Three items for one
 * nobreak are queued together: a general update, a status update and a log purge, and all must
 * reach the database. The test waits for the coordinator's worker thread to idle in WAITING. It
 * then queues the items while holding the queue's lock, so the worker takes all three in one pass.
 * Finally it polls until the queue is empty.
 */
package br.org.welmeno.nhs.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.util.DatabaseItem.ActionType;

import com.avaje.ebean.Ebean;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The monitor's write queue against the schema file on PostgreSQL.
 */
public class DatabaseCoordinatorTest {

	@Test
	public void updatesOfOneUnitAndTheLogPurgeAllReachTheDatabase() throws Exception {
		TestDatabase.reset();
		Nobreak nobreak = TestDatabase.saveNobreak();
		// One bypass reading for the purge to remove.
		Ebean.createSqlUpdate("insert into TB_ENERGIA_BYPASS (CD_NOBREAK, DT_ULTIMA_ATUALIZACAO, NU_FASE) values (:n, :d, 1)")
				.setParameter("n", nobreak.getId()).setParameter("d", Timestamp.valueOf("2024-05-10 10:00:00")).execute();

		DatabaseCoordinator coordinator = DatabaseCoordinator.getInstance();
		Thread worker = null;
		// Polls every 10 ms until the thread named DatabaseCoordinator is in WAITING, so the items
		// are queued while it idles.
		while (worker == null || worker.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
			worker = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("DatabaseCoordinator")).findFirst().get();
		}
		// queued while the worker cannot take the queue, so it finds all three in one pass
		synchronized (coordinator.databaseList) {
			nobreak.setResponsible("Operador");
			coordinator.addDatabaseItem(new DatabaseItem(nobreak, ActionType.GENERAL_UPDATE));
			nobreak.setStatus(EnumNobreakStatus.BATTERY_MODE);
			coordinator.addDatabaseItem(new DatabaseItem(nobreak, ActionType.STATUS_UPDATE));
			coordinator.addDatabaseItem(new DatabaseItem(nobreak, ActionType.DELETE_LOG_RECORD));
		}
		// Waits up to 100 × 50 ms, 5 s in all, for the worker to empty the queue before reading
		// back.
		for (int i = 0; i < 100 && !coordinator.databaseList.isEmpty(); i++) {
			Thread.sleep(50);
		}

		// The responsible name and the status must both be present, showing that neither update
		// overwrote the other's column.
		Nobreak read = NHSController.getById(Nobreak.class, nobreak.getId());
		assertEquals("Operador", read.getResponsible());
		assertEquals(EnumNobreakStatus.BATTERY_MODE, read.getStatus());
		// the data log's retention (0 days here) also takes the bypass readings
		assertEquals(0, Ebean.createSqlQuery("select count(*) as n from TB_ENERGIA_BYPASS").findUnique().getInteger("n").intValue());
	}
}
