package br.org.welmeno.nhs.common.util;

import java.util.Set;

import javax.persistence.Entity;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Environment {
			
	private static Logger logger = LoggerFactory.getLogger(Environment.class);

	// ALARM MONITOR JOB interval in seconds
	public static final int ALARM_JOB_INTERVAL = 5;

	// base thread interval in milliseconds for refreshing the map information. 5 seconds
	public static final long MAP_REFRESH_INTERVAL = 5000;

	//socket connection timeout for TCP/IP monitoring.
	// this is the timeout for socket connection
	public static final int SOCKET_CONNECTION_TIMEOUT = 10000;
	
	//socket timeout for TCP/IP monitoring.
	// this is the timeout waiting for response of CP1.
	// this is the first timeout.
	public static final long SOCKET_FIRST_SLEEP = 50;
	
	//socket timeout for TCP/IP monitoring.
	// this is the timeout waiting for response of CP1.
	// this is the total timeout in milliseconds.
	public static final long SOCKET_TOTAL_TIMEOUT = 3*60*1000;
	
	//for email functionality
	public static final int EMAIL_CONNECTION_TIMEOUT = 10000;
	public static final int EMAIL_TIMEOUT = 20000;
	
	//Entity package name
	private static final String ENTITY_PACKAGE_NAME = "br.org.welmeno.nhs.common";

	/**
	 * This method evaluates if the Operating System
	 * is Linux or not. The current support is just for
	 * Unix-like systems.
	 * 
	 * @return boolean. If true, then the Operating System
	 * is Linux. If false the Operating System is Windows
	 * or Mac OS X.
	 */
	public static boolean isLinux() {
		String os = System.getProperty("os.name").toLowerCase();
		// Substring checks on the lower-cased name. "linux" matches "nux", and "aix" is included.
		// Windows and Mac OS X names contain none of these, so they return false.
		boolean ret = (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 || os.indexOf("aix") >= 0);
		logger.debug("Runtime Operating System: " + System.getProperty("os.name") + " ["+ret+"]");
		return ret;
	}
	
	/**
	 * This method evaluates if the JVM Architecture
	 * is 32 bits or 64 bits. 
	 * 
	 * @return boolean. If true, then the Architecture
	 * is 64 bits. If false the architecture is 32 bits.
	 */
	public static boolean is64() {
		String osArch = System.getProperty("os.arch");
		// Only names starting with "x86_64" or "amd64" count as 64-bit; any other architecture
		// name returns false.
		boolean ret = (osArch.startsWith("x86_64") || osArch.startsWith("amd64"));
		logger.debug("Runtime Architecture: " + osArch +" ["+ret+"]");
		return ret;
	}
	
	/**
	 * This method evaluates if the JVM version
	 * is 1.8.x or superior. 
	 * 
	 * @return boolean. If true, then the JVM version
	 * is 1.8.x or superior. If false the version is inferior to 1.8.x
	 */
	public static boolean isNewerJDK() {		
		// Accepts both version formats. "1.8.0_292" and "1.10.1" match the first branch, while
		// "9", "11.0.2" and "17" match the second. "1.7.0" matches neither.
		boolean ret = System.getProperty("java.version").matches("1\\.([89]|[123456789][0-9]+)\\..*|([89]|[123456789][0-9]+)(\\D.*)?");
		
		logger.debug("Runtime JDK version: " + System.getProperty("java.version") +" ["+ret+"]");
		return ret;
	}
	
	/**
	 * Get the Entity beans set that will be persisted in database
	 * 
	 * @return Set<Class<?>> 
	 */
    public static Set<Class<?>> getEntitiesSet(){
        Reflections r = new Reflections(ENTITY_PACKAGE_NAME);
        // Scans this package prefix and its subpackages at runtime; @Entity classes outside it are
        // not returned.
        return r.getTypesAnnotatedWith(Entity.class);
    }
}
