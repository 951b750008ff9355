/*
 * Receives group changes from RefreshNobreakGroupController. current() names the tracked group, or
 * returns null to receive the whole list through updated(List).
 */
package br.org.welmeno.nhs.manager.model.controller;

import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;

import java.util.List;

public interface RefreshNobreakGroupListener {
	public void added(NobreakGroup group);
	public void removed(NobreakGroup group);
	public void updated(NobreakGroup group);
	public void updated(List<NobreakGroup> groups);
	public NobreakGroup current();
}
