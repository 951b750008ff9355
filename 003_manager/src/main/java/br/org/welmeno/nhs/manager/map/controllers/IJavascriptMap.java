package br.org.welmeno.nhs.manager.map.controllers;

/**
 * Interface of functions exposed to browser javascript scope
 *
 */
public interface IJavascriptMap {
	/**
	 * The page calls this with the id of a clicked mark.
	 */
	void showDetails(long id);
}
