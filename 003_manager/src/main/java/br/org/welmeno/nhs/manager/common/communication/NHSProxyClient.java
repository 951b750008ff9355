/*
 * Sends manager requests to monitors over socket connections, one per monitor URI, and answers the
 * requests that monitors push back. Each interface method builds a map of string parameters and
 * passes it to callService, which fetches or opens the cached SocketHelper for the URI. Where a
 * status is expected, the reply is parsed with EnumServiceResult. A socket failure, whether it
 * comes from a call or is reported through onError, closes the cached helper and drops it so the
 * next call reconnects. It also marks the monitor offline and shows one error notification.
 * Incoming requisitions are dispatched by service name either to status updates or to UI
 * notifications, and those notifications are always fired on the JavaFX thread.
 */
package br.org.welmeno.nhs.manager.common.communication;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.communication.socket.SocketHelper;
import br.org.welmeno.nhs.common.communication.socket.SocketHelperException;
import br.org.welmeno.nhs.common.communication.socket.SocketHelperListener;
import br.org.welmeno.nhs.common.communication.socket.SocketRequisition;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.events.LowLevelNotification;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.EventType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NHSProxyClient implements NHSProxyClientInterface, SocketHelperListener {

    /**
     * Created lazily on the first getInstance call, and MonitorSocketConnector reaches it through
     * getInstance.
     */
    private static NHSProxyClient instance;

    /**
     * Holds one SocketHelper per monitor URI. Every read and write of this map happens under a
     * lock on the map itself, and failed helpers are removed so that the next call builds a new
     * one.
     */
    private Map<URI, SocketHelper> socketHelperMap = new HashMap<>();

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
    * Construtor protected (singleton)
    */
    protected NHSProxyClient() {

    }


    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    public static NHSProxyClient getInstance() {
        if (instance == null) {
            instance = new NHSProxyClient();
        }
        return instance;
    }

    /**
     * Returns a started helper for the address, or null. Lookup and creation happen under the map
     * lock, but start runs after the lock is released, so other threads can look up helpers while
     * this one connects. Start is called on every lookup, including for cached helpers.
     */
    public SocketHelper getSocketHelper(final URI address) {
        SocketHelper socketHelper = null;

        synchronized (this.socketHelperMap) {
            socketHelper = this.socketHelperMap.get(address);
            if (socketHelper == null) {
                try {
                    socketHelper = new SocketHelper(address);
                    socketHelper.setListener(this);
                    socketHelperMap.put(address, socketHelper);
                } catch (Exception e) {
                    // A helper exists here only if setListener or put threw after construction, so
                    // it is closed and discarded instead of being returned half-registered.
                    if (socketHelper != null) {
                        socketHelper.close();
                        socketHelper = null;
                    }
                    logger.warn(String.format("Problem creating socket for '%s' [%s]", address.toASCIIString(), e.getMessage()));
                    logger.trace("Stacktrace:", e);
                }
            }
        }
        if (socketHelper != null) {
            try {
                socketHelper.start();
            } catch (IOException e) {
                synchronized (this.socketHelperMap) {
                    // Dropping the entry means the next call for this address builds a fresh
                    // helper instead of reusing the one that failed.
                    this.socketHelperMap.remove(address);
                }
                socketHelper = null;
                logger.warn(String.format("Problem creating socket for '%s' [%s]", address.toASCIIString(), e.getMessage()));
            }
        }
        return socketHelper;
    }

    /**
     * Faz a finalizacao do socket que esta mapeado nessa proxy. Remove o socket
     * do mapeamento.
     * @param socket
     */
    private void closeSocket(final SocketHelper socket) {
        // The address is read before close. When it is null, the map is scanned for the entry that
        // holds this exact helper, compared by reference, and only that entry is removed.
        URI address = socket.getAddress();
        socket.close();
        synchronized (this.socketHelperMap) {
            if (address == null) {
                // search for inverse mapping
                for (URI key : this.socketHelperMap.keySet()) {
                    SocketHelper helper = this.socketHelperMap.get(key);
                    if (helper == socket) {
                        this.socketHelperMap.remove(key);
                        break;
                    }
                }
            } else {
                this.socketHelperMap.remove(address);
            }
        }
    }

    /**
     * The URI string is matched against the Nobreak hostname field. If no nobreak matches, or
     * nobody is logged in, no notification is shown and the failure reaches only the debug log.
     */
    private void showErrorHost(final String hostname) {
        List<Nobreak> nobreaks = NHSController.findByField(Nobreak.class, "hostname", hostname);
        if ((nobreaks != null) && !nobreaks.isEmpty() && (MainController.getManager().getLoggedUser() != null)) {
            List<String> affectedSerialNumbers = new ArrayList<String>();
            for (Nobreak n : nobreaks) {
                affectedSerialNumbers.add(n.getSerialNumber());
            }
            logger.warn(String.format("Communication with host '%s' failed.", hostname));
            logger.warn(String.format("Affected nobreaks: %s", StringUtils.join(affectedSerialNumbers, ", ")));
            // Example: two matching nobreaks give a body that ends in "2 nobreak(s) afetado(s)".
            String msg = String.format("Host '%s' sem conexão.\n%d nobreak(s) afetado(s).", hostname, nobreaks.size());
            fireLowLevelEvent(LowLevelNotification.ERROR, "Sem conexão", msg);
        } else {
            logger.debug("Socket error on MISSING hostname.");
        }
    }

    /**
     * Reports a monitor only on its transition to offline. If NobreakStatusHelper already marks
     * the monitor offline, nothing happens, so repeated failures on one monitor produce a single
     * notification until it is marked online again.
     */
    private void handleSocketHelperError(final URI host) {
        if (host != null) {
            if (!NobreakStatusHelper.getInstance().isMonitorOffline(host.toASCIIString())) {
                NobreakStatusHelper.getInstance().updateMonitorStatus(host.toASCIIString(), false);
                showErrorHost(host.toASCIIString());
            }
        }
    }

    /**
     * The shared path for every outgoing request. A null helper means no socket could be opened.
     * An IOException during the call closes and unmaps the helper and marks the monitor offline,
     * and is then rethrown as ProxyCommunicationException. A null timeout is passed to
     * SocketHelper unchanged.
     */
    private String callService(final URI address, final EnumService service, final HashMap<String, String> params, final Long timeout) throws ProxyCommunicationException {
        SocketHelper socketHelper = getSocketHelper(address);
        if (socketHelper == null) {
            throw new ProxyCommunicationException(StringTableUtil.getStringByID(StringTableUtil.PROXY_COMMUNICATION_EXCEPTION_MESSAGE_ID));
        }

        String serviceResult = null;
        try {
            serviceResult = socketHelper.callService(service.getCode(), params, timeout);
        } catch (IOException e) {
            closeSocket(socketHelper);
            // Uses the helper's own address. If that address is null, handleSocketHelperError does
            // nothing.
            handleSocketHelperError(socketHelper.getAddress());
            throw new ProxyCommunicationException(StringTableUtil.getStringByID(StringTableUtil.PROXY_COMMUNICATION_EXCEPTION_MESSAGE_ID));
        }

        return serviceResult;
    }

    /**
     * Callers of this overload pass a null timeout; ping is the only service that sets one.
     */
    private String callService(final URI address, final EnumService service, final HashMap<String, String> params) throws ProxyCommunicationException {
        return callService(address, service, params, null);
    }

    @Override
    public EnumServiceResult addNobreak(final URI address, final EnumConnectionType connectionType, final String id, final NobreakGroup group) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("serialNumber", id);
        params.put("connectionType", connectionType.name());
        // The monitor's own host and port are sent along with the nobreak, taken from the URI used
        // to reach the monitor.
        params.put("host", address.getHost());
        params.put("port", String.valueOf(address.getPort()));
        params.put("groupId", String.valueOf(group.getId()));

        String answer = callService(address, EnumService.ADD_NOBREAK, params);

        // The raw reply is mapped to a status. MonitorSocketConnector treats OK as added, FAILED
        // as already existing and anything else as a communication error.
        ret = EnumServiceResult.getServiceResult(answer);

        return ret;
    }
    @Override
    public EnumServiceResult connect(final URI address, final String snmpIp, final String community, final String snmpVersion) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("snmpIp", snmpIp);
        params.put("community", community);
        params.put("snmpVersion", snmpVersion);

        // MonitorSocketConnector turns FAILED into an already-connected error and ERROR into a
        // connection error.
        ret = EnumServiceResult.getServiceResult(callService(address, EnumService.CONNECT, params));

        return ret;
    }
    @Override
    public String execCommand(final URI address, final EnumConnectionType connectionType, final String id, final String command) throws ProxyCommunicationException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("serialNumber", id);
        params.put("connectionType", connectionType.name());
        params.put("command", command);

        // The raw reply text is returned unparsed as the command's answer.
        return callService(address, EnumService.EXEC_COMMAND, params);
    }
    @Override
    public String listNobreaks(final URI address, final EnumConnectionType connectionType) throws ProxyCommunicationException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("connectionType", connectionType.name());

        // The reply is returned raw, and MonitorSocketConnector splits it on commas into serial
        // numbers.
        return callService(address, EnumService.LIST_NOBREAK, params);
    }
    @Override
    public EnumServiceResult notifyEvents(final URI address, final String id, final EnumNobreakEventType event) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("serialNumber", id);
        params.put("event", event.name());

        String answer = callService(address, EnumService.NOTIFY, params);

        ret = EnumServiceResult.getServiceResult(answer);

        return ret;
    }
    @Override
    public EnumServiceResult ping(final URI address) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();

        // This is the only service that passes an explicit timeout, 10000; every other service
        // passes null.
        String answer = callService(address, EnumService.PING, params, 10000L);

        ret = EnumServiceResult.getServiceResult(answer);

        return ret;
    }
    @Override
    public EnumServiceResult pollingTest(final URI address, final EnumConnectionType connectionType, final String id) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("serialNumber", id);
        params.put("connectionType", connectionType.name());

        String answer = callService(address, EnumService.POLLING, params);

        ret = EnumServiceResult.getServiceResult(answer);

        return ret;
    }
    @Override
    public EnumServiceResult pollingTestResult(final URI address, final EnumConnectionType connectionType, final String id, final long testId, final String action, final String testCommand) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("serialNumber", id);
        params.put("connectionType", connectionType.name());
        // testId is sent as its decimal string, so the parameter map holds only strings.
        params.put("testId", String.valueOf(testId));
        params.put("action", action);
        params.put("testCommand", testCommand);

        String answer = callService(address, EnumService.POLLING_TEST, params);

        ret = EnumServiceResult.getServiceResult(answer);

        return ret;
    }
    @Override
    public EnumServiceResult sendSMS(final URI address, final String message, final String number, final String port) throws ProxyCommunicationException {
        EnumServiceResult ret = null;

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("message", message);
        params.put("number", number);
        params.put("port", port);

        String answer = callService(address, EnumService.SEND_SMS, params);

        ret = EnumServiceResult.getServiceResult(answer);

        return ret;
    }
    @Override
    public EnumServiceResult validateSharedDb(final URI address, final String dbId) throws ProxyCommunicationException {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("dbId", dbId);

        // MonitorSocketConnector throws WrongDatabaseException only when this call returns ERROR.
        String answer = callService(address, EnumService.VALIDATE, params);

        return EnumServiceResult.getServiceResult(answer);
    }

    /**
     * Called by a SocketHelper on which this client was registered as listener. The helper named
     * in the exception is closed and unmapped, then the host named in the exception is reported
     * the same way as a failed call.
     */
    @Override
    public void onError(final SocketHelperException ex) {
        logger.debug("ProxyClient error.");
        logger.trace("Cause:", ex);
        closeSocket(ex.getSocketHelper());
        handleSocketHelperError(ex.getHost());
    }
    /**
     * Dispara uma notificacao de baixo nivel.
     * Pode ser chamado de qualquer thread.
     * Notificacoes de baixo nivel sao utilizadas para informar erros na comunicacao com monitores/nobreaks.
     *
     * @param type
     */
    private void fireLowLevelEvent(final EventType<LowLevelNotification> type, final String title, final String body) {
        logger.trace(String.format("LowLevelEvent: %s, %s, %s", type.getName(), title, body));

        // JavaFX scene nodes may only be touched on the application thread, so calls from other
        // threads are queued with runLater. On the FX thread itself the event fires at once.
        if (Platform.isFxApplicationThread()) {
            MainController.getManager().getRootNode().fireEvent(new LowLevelNotification(type, title, body));
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MainController.getManager().getRootNode().fireEvent(new LowLevelNotification(type, title, body));
                }
            });
        }
    }

    public void showNotificationPopupError(final Map<String, String> params) {

        // A missing serial number appears as <VAZIO> in the message.
        String serialNumber = params.get("serialNumber");
        if (serialNumber == null) {
            serialNumber = "<VAZIO>";
        }

        fireLowLevelEvent(LowLevelNotification.ERROR, "Sem conexão", String.format("Nobreak %s sem conexão", serialNumber));
    }

    private void reportConnectedNobreaks(final String nobreaks) {
        // This list is separated by semicolons, unlike the comma-separated reply of listNobreaks;
        // for example, "A;B" reports A and B as connected.
        String[] nobreaksArray = nobreaks.split(";");

        for (String nobreak : nobreaksArray) {
            NobreakStatusHelper.getInstance().reportNobreakConnected(nobreak);
        }
    }

    private void reportNobreakReconnected(final String nobreak) {
        NobreakStatusHelper.getInstance().reportNobreakConnected(nobreak);
    }

    private String execMethod(final SocketHelper socketHelper, final String methodName, final Map<String, String> params) {
        // The default reply for names that map to no service. Services that are known but not
        // handled here also keep this reply and are logged as errors.
        String ret = "UNKNOWN METHOD";

        EnumService service = EnumService.getService(methodName);

        // The request is dumped before dispatch, so unknown names are recorded too.
        socketHelper.dumpRequest(methodName, params);
        if (service != null) {
            switch (service) {
                // Each handled service acts first and then answers with the OK code.
                case NOBREAKS_CONNECTED:
                    reportConnectedNobreaks(params.get("nobreaks"));
                    ret = EnumServiceResult.OK.getCode();
                    break;
                case NOBREAK_RECONNECTED:
                    reportNobreakReconnected(params.get("nobreak"));
                    ret = EnumServiceResult.OK.getCode();
                    break;
                case NOBREAK_NOTIFICATION:
                    fireLowLevelEvent(LowLevelNotification.NOTIFICATION, params.get("title"), params.get("body"));
                    ret = EnumServiceResult.OK.getCode();
                    break;
                default:
                    logger.error("Ignorando requisicao desconhecida: " + methodName);
                    break;
            }
        }

        return ret;
    }


    /**
     * The entry point for requests that a monitor pushes to this manager. The result of execMethod
     * is sent back through the same helper that received the request.
     */
    @Override
    public void onRequisitionReceived(final SocketHelper socketHelper, final SocketRequisition requisition) {
        logger.trace(String.format("RequisitionReceived: %s", requisition.getName()));
        String result = execMethod(socketHelper, requisition.getName(), requisition.getParams());

        socketHelper.sendResponse(result);
        if (result == null) {
            logger.error("Erro ao executar o metodo " + requisition.getName());
        }

        socketHelper.sendResponse("OK");
    }


}
