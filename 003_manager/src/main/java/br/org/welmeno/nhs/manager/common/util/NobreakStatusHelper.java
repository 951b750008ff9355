/*
 * Tracks which nobreaks and monitor hosts are reachable, in one shared instance that registers for
 * nobreak group refreshes when it is first created. Callers report nobreak serials online or
 * offline, and getStatus shows a nobreak's own status only while its serial is in the online set.
 * On each list refresh, a task given to RunnableCoordinator.executeOnce pings each distinct
 * monitor host and records the unreachable ones. It then marks every nobreak on those hosts
 * offline, but it never marks any online. Both sets are synchronized, and the pingging flag keeps
 * a second sweep from overlapping a running one.
 */
package br.org.welmeno.nhs.manager.common.util;

import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.communication.socket.SocketHelper;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupListener;

import java.net.URI;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NobreakStatusHelper implements RefreshNobreakGroupListener {
	private static NobreakStatusHelper instance;
	private Logger logger;
	/**
	 * Serial numbers known to communicate. A serial missing from this set makes getStatus report
	 * WITHOUT_COMMUNICATION, even for a nobreak that exists.
	 */
	private Set<String> onlineNobreaks;
	/**
	 * True while a ping sweep runs. The sweep reads and writes it only under the instance lock.
	 */
	public Boolean pingging = false;
	/**
	 * Monitor hostnames that failed to answer. Both updateMonitorStatus and the ping sweep change
	 * this set.
	 */
	private Set<String> monitorsOffline;
	
	private NobreakStatusHelper() {
		logger = LoggerFactory.getLogger(this.getClass());
		onlineNobreaks = Collections.synchronizedSet(new HashSet<String>());
		monitorsOffline = Collections.synchronizedSet(new HashSet<String>());
		// Registering in the private constructor attaches the listener once, when getInstance
		// first creates the instance.
		RefreshNobreakGroupController.addRefreshNobreakGroupListener(this);
	}
	
	/**
	 * The method is synchronized so that concurrent first calls cannot create two instances, which
	 * would register two listeners.
	 */
	public static synchronized NobreakStatusHelper getInstance() {
		if (instance == null) {
			instance = new NobreakStatusHelper();
		}
		
		return instance;
	}

	public void reportNobreakConnected(String nobreakSerial) {
		updateNobreakStatus(nobreakSerial, true);
	}

	public EnumNobreakStatus getStatus(Nobreak nobreak) {
		EnumNobreakStatus ret = EnumNobreakStatus.WITHOUT_COMMUNICATION;
		if (nobreak == null) {
			throw new InvalidParameterException("Can't check status of a null nobreak");
		}
		if (this.onlineNobreaks.contains(nobreak.getSerialNumber())) {
			ret = nobreak.getStatus();
		}
		
		return ret;
	}

	public EnumEventPriority getNobreakSeverity(Nobreak nobreak) {
		// Severity comes from the nobreak only while it communicates; otherwise the result is
		// UNKNOWN.
		return (getStatus(nobreak) == EnumNobreakStatus.WITHOUT_COMMUNICATION) ? EnumEventPriority.UNKNOWN : nobreak.getNobreakSeverity();
	}

	public void updateNobreakStatus(String serialNumber, boolean online) {
		logger.debug(String.format("Updating nobreak status: '%s' is %s", serialNumber, online ? "ONLINE" : "OFFLINE"));

		if (online) {
			this.onlineNobreaks.add(serialNumber);
		} else {
			this.onlineNobreaks.remove(serialNumber);
		}
	}

	public void updateNobreakStatus(Nobreak nobreak, boolean online) {
		updateNobreakStatus(nobreak.getSerialNumber(), online);
	}

	public boolean isMonitorOffline(String hostname) {

		return this.monitorsOffline.contains(hostname);
	}

	public void updateMonitorStatus(String hostname, boolean online) {
		// If the lookup returns null, the nobreak loop is skipped, but the monitor set still
		// changes.
		List<Nobreak> nobreaks = NHSController.findByField(Nobreak.class, "hostname", hostname);
		if (online) {
			this.monitorsOffline.remove(hostname);
		} else {
			this.monitorsOffline.add(hostname);
		}
		
		if(nobreaks != null){
			for (Nobreak n : nobreaks) {
				updateNobreakStatus(n, online);
			}
		}
	}

	@Override
	public NobreakGroup current() {
		return null;
	}

	@Override
	public void added(NobreakGroup group) {}

	@Override
	public void removed(NobreakGroup group) {}

	@Override
	public void updated(NobreakGroup group) {}

	@Override
	public void updated(List<NobreakGroup> nobreakGroups) {
		RunnableCoordinator.executeOnce(new Runnable() {

			@Override
			public void run() {

				// The set removes duplicate hostnames, so a monitor that hosts many nobreaks is
				// pinged once per sweep.
				Set<String> monitorsToVerify = new HashSet<String>();
				
				synchronized (NobreakStatusHelper.this) {
					// Checking and setting the flag under one lock stops two overlapping sweeps
					// from both proceeding. A skipped sweep changes nothing.
					if(pingging) {
						return;
					}else {
						pingging = true;
					}
				}
				
				for (NobreakGroup nobreakGroup : nobreakGroups) {
					for (Nobreak nobreak : nobreakGroup.getNobreaks()) {
						monitorsToVerify.add(nobreak.getHostname());
					}
				}

				for (String monitorURI : monitorsToVerify) {

					SocketHelper socket = null;
					MonitorSocketConnector connector = null;
					try {
						// A malformed URI or a failed connection leaves socket null, which counts
						// as offline below.
						connector = MonitorSocketConnector.getInstance(new URI(monitorURI));
						socket = connector.openSocket();
					} catch (Exception e) {
						
					}	

					boolean isOffline = false;
					if (socket == null) {
						isOffline = true;
					} else {
						try {
							EnumServiceResult result = connector.ping();
							// A null ping result counts as offline, the same as a communication
							// exception.
							if(result == null){
								isOffline = true;
							}
						} catch (ProxyCommunicationException e) {
							isOffline = true;
							e.printStackTrace();
						}
					}

					if (isOffline) {
						monitorsOffline.add(monitorURI);
					} else {
						monitorsOffline.remove(monitorURI);
					}
				}

				// Nobreaks on reachable monitors keep whatever state they already had.
				for (NobreakGroup nobreakGroup : nobreakGroups) {
					for (Nobreak nobreak : nobreakGroup.getNobreaks()) {
						if (monitorsOffline.contains(nobreak.getHostname())) {
							updateNobreakStatus(nobreak, false);
						}
					}
				}
				
				synchronized (NobreakStatusHelper.this) {
					pingging = false;
				}
			}
		});
	}

}
