/*
 * Lists the operations that a manager issues to a monitor identified by URI. NHSProxyClient
 * implements each one as a socket service call, and MonitorSocketConnector calls them with its own
 * monitor URI. Every method can throw ProxyCommunicationException when the monitor cannot be
 * reached.
 */
package br.org.welmeno.nhs.manager.common.communication;

import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;

import java.net.URI;

public interface NHSProxyClientInterface  {

    public EnumServiceResult addNobreak(final URI serviceURI, final EnumConnectionType connectionType, final String nobreakId, final NobreakGroup group) throws ProxyCommunicationException;

    public EnumServiceResult connect(final URI monitorURI, final String snmpIp, final String community, final String snmpVersion) throws ProxyCommunicationException;

    /**
     * Returns the monitor's raw reply text rather than a parsed status.
     */
    public String execCommand(final URI serviceURI, final EnumConnectionType connectionType, final String nobreakId, final String command) throws ProxyCommunicationException;

    /**
     * The reply is a comma-separated list of serial numbers. MonitorSocketConnector splits it and
     * turns a null or empty reply into an empty list.
     */
    public String listNobreaks(final URI serviceURI, final EnumConnectionType connectionType) throws ProxyCommunicationException;

    public EnumServiceResult notifyEvents(final URI serviceURI, final String nobreakId, final EnumNobreakEventType event) throws ProxyCommunicationException;

    /**
     * Returns OK or another status parsed from the monitor's reply.
     */
    public EnumServiceResult ping(final URI serviceURI) throws ProxyCommunicationException;

    public EnumServiceResult pollingTest(final URI serviceURI, final EnumConnectionType connectionType, final String nobreakId) throws ProxyCommunicationException;

    public EnumServiceResult pollingTestResult(final URI serviceURI, final EnumConnectionType connectionType, final String nobreakId, final long testId, final String action, final String testCommand) throws ProxyCommunicationException;

    public EnumServiceResult sendSMS(final URI serviceURI, final String message, final String number, final String port) throws ProxyCommunicationException;

    /**
     * A result of ERROR means the monitor uses a different shared database than the given id.
     */
    public EnumServiceResult validateSharedDb(final URI serviceURI, final String sharedDbId) throws ProxyCommunicationException;


}
