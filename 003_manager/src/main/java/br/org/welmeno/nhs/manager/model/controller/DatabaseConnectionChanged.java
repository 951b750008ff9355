/*
 * Receives, after each refresh cycle of RefreshNobreakGroupController, whether the database is
 * offline.
 */
package br.org.welmeno.nhs.manager.model.controller;

public interface DatabaseConnectionChanged {
	public void onDatabaseConnectionChanged(boolean isOffline);
}
