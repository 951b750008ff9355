package br.org.welmeno.nhs.manager.common.communication;

import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion;
import br.org.welmeno.nhs.common.communication.snmp.SNMPAlreadyConnectedException;
import br.org.welmeno.nhs.common.communication.snmp.SNMPConnectionException;
import br.org.welmeno.nhs.common.communication.socket.SocketHelper;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.error.EnumCommunicationError;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.exception.NobreakAlreadyExistsException;
import br.org.welmeno.nhs.common.persistence.DbInfo;
import br.org.welmeno.nhs.common.util.StringTableUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Classe responsavel por conectar com o monitor.
* Nobreaks devem ser conectados, desconectados e listados via Monitor.
*
*/
public class MonitorSocketConnector {

    private static final Logger logger = LoggerFactory.getLogger(MonitorSocketConnector.class);

    private URI monitorURI;

    private NHSProxyClient proxy;

    /**
     * One connector per "host:port" key. The map is shared by all threads, so every access goes
     * through the synchronized block in getInstance.
     */
    private static Map<String, MonitorSocketConnector> instances = new HashMap<>();

    private MonitorSocketConnector(final String hostname, final String port) {

        try {
            // If the URI cannot be built, the error is logged and the constructor throws, so
            // getInstance caches no connector without a URI for that key.
            this.monitorURI = new URI((String.format("socket://%s:%s", hostname, port)));
        } catch (URISyntaxException e) {
            logger.error("Problema ao formatar URI: " + e.getMessage());
            throw new IllegalArgumentException(e);
        }

    }

    public static MonitorSocketConnector getInstance(final String hostname, final String port) {
        String chave = hostname + ":" + port;

        MonitorSocketConnector instance = null;

        synchronized (instances) {
            instance = instances.get(chave);
            if (instance == null) {
                instance = new MonitorSocketConnector(hostname, port);
                instances.put(chave, instance);
            }
        }

        return instance;
    }

    public static MonitorSocketConnector getInstance(final URI uri) {
        // A URI with no port gives -1 from getPort, so the key becomes "host:-1".
        return getInstance(uri.getHost(), String.valueOf(uri.getPort()));
    }

    /**
    * @return the proxy
    */
    private NHSProxyClient getProxy() {
        // The proxy is fetched lazily and then cached. There is no lock here, so two threads may
        // both fetch it, but both receive the singleton.
        if (this.proxy == null) {
            this.proxy = NHSProxyClient.getInstance();
        }

        return this.proxy;
    }
    /**
    * @return the monitorURI
    */
    public URI getMonitorURI() {
        return this.monitorURI;
    }

    /**
    * Tenta abrir um socket no endereco do Monitor.
    *
    * @return {@link SocketHelper} ou null se ocorreu alguma falha.
    */
    public SocketHelper openSocket() {
        // This goes straight to the singleton instead of getProxy. A socket that fails to start
        // makes this return null.
        return NHSProxyClient.getInstance().getSocketHelper(this.monitorURI);
    }

    /**
    * Conecta um Nobreak via Monitor.
    *
    * @param snmpIp
    * @param community
    * @param snmpVersion
    * @return true caso seja conectado, false caso contrario
    * @throws ProxyCommunicationException
    * @throws SNMPAlreadyConnectedException
    * @throws SNMPConnectionException
    */
    public boolean connect(final String snmpIp, final String community, final EnumSNMPVersion snmpVersion) throws ProxyCommunicationException, SNMPAlreadyConnectedException, SNMPConnectionException {
        boolean ret = false;

        // snmpVersion must not be null, because name() is called on it before the request is sent.
        EnumServiceResult result = getProxy().connect(this.monitorURI, snmpIp, community, snmpVersion.name());

        if (result == EnumServiceResult.OK) {
            ret = true;
        } else if (result == EnumServiceResult.FAILED) {
            logger.error("IP "+snmpIp+" já conectado.");
            throw new SNMPAlreadyConnectedException(StringTableUtil.buildMessage("IP "+snmpIp+" já conectado."));
        } else if (result == EnumServiceResult.ERROR) {
            logger.error("Erro ao conectar com o IP SNMP: "+snmpIp);
            throw new SNMPConnectionException(StringTableUtil.buildMessage("Erro ao conectar com o IP SNMP: "+snmpIp));
        } else {
            // An unknown result, including a null one, only logs and returns false.
            logger.error("Mensagem desconhecida: " + result);
        }

        return ret;
    }

    /**
    * Adiciona um Nobreak via Monitor.
    *
    * @param nobreakGroup grupo para o qual o nobreak sera adicionado
    * @param nobreakId
    * @param connectionType
    * @return {@link Nobreak}
    * @throws NobreakAlreadyExistsException
    * @throws ProxyCommunicationException
    */
    public Nobreak addNobreak(final NobreakGroup nobreakGroup, final String nobreakId, final EnumConnectionType connectionType) throws ProxyCommunicationException, NobreakAlreadyExistsException {
        Nobreak ret = null;

        EnumServiceResult result = getProxy().addNobreak(this.monitorURI, connectionType, nobreakId, nobreakGroup);

        if (result == EnumServiceResult.OK) {
            // On OK the nobreak is read back from the local database by serial number. The result
            // is null if that row is not visible yet.
            ret = NHSController.getByField(Nobreak.class, "serialNumber", nobreakId);
        } else if (result == EnumServiceResult.FAILED) {
            // Any result other than OK or FAILED, including null, is treated as a communication
            // failure.
            throw new NobreakAlreadyExistsException();
        } else {
            throw new ProxyCommunicationException();
        }

        return ret;
    }

    /**
    * Executa um comando em um Nobreak via Monitor. Se o Nobreak nao for encontrado exibe uma notificacao de erro.
    *
    * @param nobreakId
    * @param command
    * @param connectionType
    * @return null se o Nobreak nao for encontrado, {@link String} contendo a resposta do comando caso contrario
    * @throws ProxyCommunicationException
    */
    public String execCommand(final String nobreakId, final String command, final EnumConnectionType connectionType) throws ProxyCommunicationException {
        String ret = null;

        Nobreak nobreak = NHSController.getByField(Nobreak.class, "serialNumber", nobreakId);
        // The command is sent only for nobreaks known locally. Otherwise an error popup is shown
        // and null is returned, with no exception.
        if (nobreak != null) {
            ret = getProxy().execCommand(this.monitorURI, connectionType, nobreakId, command);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("serialNumber", nobreakId);
            params.put("error", EnumCommunicationError.NOBREAK_NOT_FOUND.getText());
            getProxy().showNotificationPopupError(params);
        }

        return ret;
    }

    /**
    * Procura por Nobreaks via Monitor.
    *
    * @param connectionType
    * @return lista de Nobreaks encontrados
    * @throws ProxyCommunicationException
    */
    public List<String> listNobreaks(final EnumConnectionType connectionType) throws ProxyCommunicationException {
        List<String> result = new ArrayList<String>();

        String nobreakListString = getProxy().listNobreaks(this.monitorURI, connectionType);

        if ((nobreakListString != null) && !nobreakListString.isEmpty()) {
            // The monitor answer is comma-separated, e.g. "A1,B2" gives [A1, B2]. Surrounding
            // whitespace is trimmed only from the whole string, not from each item. The result is
            // copied into a LinkedList so callers can change it, which the fixed-size
            // Arrays.asList would not allow.
            result = new LinkedList<String>(Arrays.asList(nobreakListString.trim().split(",")));
        }

        return result;
    }

    /**
    * Faz um teste de aplicacao da bateria via Monitor.
    *
    * @param nobreakSerial
    * @param connectionType
    * @throws ProxyCommunicationException
    */
    public void execPollingTest(final String nobreakSerial, final EnumConnectionType connectionType) throws ProxyCommunicationException {
        getProxy().pollingTest(this.monitorURI, connectionType, nobreakSerial);
    }

    /**
     * This returns the monitor's result for one step of a polling test identified by testId.
     */
    public EnumServiceResult execPollingTestResult(final String nobreakSerial, final EnumConnectionType connectionType, final long testId, final String action, final String testCommand) throws ProxyCommunicationException {
        return getProxy().pollingTestResult(this.monitorURI, connectionType, nobreakSerial, testId, action, testCommand);
    }
    /**
    * Envia uma mensagem SMS via Monitor.
    *
    * @param message
    * @param number
    * @param port
    */
    public EnumServiceResult sendSMS(final String message, final String number, final String port) throws ProxyCommunicationException {
        return getProxy().sendSMS(this.monitorURI, message, number, port);
    }

    /**
    *
    * @return resultado do ping ao Monitor
    * @throws ProxyCommunicationException
    */
    public EnumServiceResult ping() throws ProxyCommunicationException {
        return getProxy().ping(this.monitorURI);
    }

    /**
    *
    * @param nobreakId
    * @param event
    * @throws ProxyCommunicationException
    */
    public void notifyEvents(final String nobreakId, final EnumNobreakEventType event) throws ProxyCommunicationException {
        getProxy().notifyEvents(this.monitorURI, nobreakId, event);
    }

    public void validateSharedDb() throws WrongDatabaseException, ProxyCommunicationException {
        // Only the first DbInfo row is used as the id of this database. With no rows, the check is
        // skipped.
        List<DbInfo> dbInfos = NHSController.findAll(DbInfo.class);
        if ((dbInfos != null) && !dbInfos.isEmpty()) {
            DbInfo dbInfo = dbInfos.get(0);
            String dbId = dbInfo.getId().toString();

            // Only ERROR means a different database. FAILED or null results pass.
            if (this.getProxy().validateSharedDb(this.monitorURI, dbId) == EnumServiceResult.ERROR) {
                throw new WrongDatabaseException();
            }
        }
    }
}
