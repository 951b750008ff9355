/*
 * Receives Nobreak changes from RefreshNobreakGroupController, which looks up current() by id in
 * each fetched group list.
 */
package br.org.welmeno.nhs.manager.model.controller;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

public interface RefreshNobreakListener {
	public void added(Nobreak nobreak);
	public void removed(Nobreak nobreak);
	public void updated(Nobreak nobreak);
	public Nobreak current();
}
