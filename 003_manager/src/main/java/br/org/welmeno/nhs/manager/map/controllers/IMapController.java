package br.org.welmeno.nhs.manager.map.controllers;

import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;

import java.util.List;

/**
 * Operations of a map screen controller
 *
 */
public interface IMapController {
	/**
	 * A null list is ignored by AbstractMapController.
	 */
	void setModel(List<NobreakGroup> model);

	/**
	 * Reloads groups from the database and applies them.
	 */
	void refreshModel();
}
