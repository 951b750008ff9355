/*
 * Receives each status code and message from ManagerVersionUtil, which ignores the returned
 * boolean.
 */
package br.org.welmeno.nhs.manager.util;

public interface ManagerVersionUtilListener {

	boolean reportStatus(int updateStatus, String message);
	
}
