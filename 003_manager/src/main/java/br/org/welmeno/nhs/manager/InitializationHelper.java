/*
 * Prepares the manager at startup: init reads manager.properties from the working directory,
 * installs a JVM-wide proxy selector and optional proxy credentials, builds the default Ebean
 * server over PostgreSQL, then starts the RunnableCoordinator and the nobreak group refresh
 * controller. Proxy setup always runs before the database setup, and a failure reading the file or
 * reaching the data source is rethrown as AppInitializationException. abort logs the problem,
 * closes the splash screen and queues on the JavaFX thread an error dialog followed by process
 * exit with status 1.
 */
package br.org.welmeno.nhs.manager;

import br.org.welmeno.nhs.common.app.AppInitializationException;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.communication.NoSocksProxySelector;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebeaninternal.server.lib.sql.DataSourceException;

import java.awt.SplashScreen;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.util.Properties;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper com metodos auxiliares para a inicializacao do NHS
 */
class InitializationHelper {
	
	/**
	 * Port used when proxyPort is absent or is not a valid integer.
	 */
	private static final int DEFAULT_HTTP_PORT = 80;
	private static Logger logger = LoggerFactory.getLogger(InitializationHelper.class);

	/**
	 * Compatibilidade com o JavaFX WebEngine. O teste esta desativado e sempre passa.
	 * 
	 * @return sempre {@code true}
	 */
	static boolean isWebEngineOk(){
		// The result is fixed, so the log line always reports "passed".
		boolean webEngineOk = true;
		
		logger.debug("JavaFX WebEngine compatibility test: " + (webEngineOk ? "passed" : "failed"));
		return webEngineOk;
	}
	
	static void init() throws AppInitializationException {
		try {
			Properties prop = new Properties();
			// The relative path is resolved against the working directory; try-with-resources
			// closes the stream even when load throws.
			try (FileInputStream in = new FileInputStream("manager.properties")) {
				prop.load(in);
			}
			// An AppInitializationException thrown by getDbProperty during setupDatabase is not
			// caught below and reaches the caller unchanged.
			setupProxy(prop);
			setupDatabase(prop);

			RunnableCoordinator.getInstance().init(20);
			RefreshNobreakGroupController.init();
			
		} catch (IOException e) {
			// Covers both opening and reading the properties file.
			throw new AppInitializationException("Arquivo de configurações não encontrado",e);
		} catch(DataSourceException e){
			throw new AppInitializationException("Erro ao conectar com banco de dados", e);
		}
	}

	/**
	 * Logging and closing the splash run on the calling thread; the dialog and exit run later on
	 * the FX thread, and because showError catches its own exceptions, System.exit is reached even
	 * when the dialog cannot be shown.
	 */
	static void abort(final String message, Throwable t) {
		logger.error(message, t);
		closeSplashScreen();
		Platform.runLater(new Runnable() {
			@Override  public void run() {
				showError(message);
				System.exit(1);
			}
		});
	}
	
	static void closeSplashScreen() {
		// AWT returns null when no splash screen is being shown, so the check makes a second call
		// harmless.
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			splash.close();
		}
	}
	
	/**
	 * Starts the monitor status helper, which pings the monitors and opens their sockets on each
	 * group refresh.
	 */
	static void startMonitoring() {
		NobreakStatusHelper.getInstance();
	}
	
	private static void setupProxy(Properties prop) {
		// All four proxy properties are optional.
		String host = prop.getProperty("proxyHost");
		String portStr = prop.getProperty("proxyPort");
		String user = prop.getProperty("proxyUser");
		String pwd = prop.getProperty("proxyPassword");

		// Examples: proxyPort "8080" gives 8080, "abc" logs a warning and keeps 80, an absent
		// value silently keeps 80.
		int port = DEFAULT_HTTP_PORT;
		try {
			if (portStr != null) {
				port = Integer.parseInt(portStr);
			}
		} catch (NumberFormatException e) {
			logger.warn("Falha ao recuperar propiedade 'proxyPort'. Usando valor padrão ({})", port);
		}
		
		setupProxySelector(host, port);
		
		setupProxyAuthentication(user, pwd);
				
	}
	
	private static void setupProxySelector(String host, int port){
		// The selector is installed as the default even with no host, so every connection made
		// through ProxySelector consults it.
		NoSocksProxySelector ps = new NoSocksProxySelector();
		// An empty host is treated the same as a missing one.
		if (host != null && !host.isEmpty()) {
			logger.info("Proxy HTTP configurado: {}:{}", host, port);
			ps.addHttpProxy(host, port);
		} else {
			logger.info("Nenhum proxy HTTP configurado");
		}
		ProxySelector.setDefault(ps);		
	}
	
	private static void setupProxyAuthentication(final String user, final String pwd){
		// Credentials are installed only when both user and password are given; otherwise any
		// existing default Authenticator is left as it is.
		if (user == null || pwd == null) {
			return;
		}

		 setProxyProperty("http.proxyUser", user);
		 setProxyProperty("http.proxyPassword", pwd);
		 // The installed Authenticator answers every authentication request in the JVM with these
		 // same credentials.
		 Authenticator.setDefault(new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, pwd.toCharArray());
				}
			});			
	}

	private static EbeanServer setupDatabase(Properties prop) throws AppInitializationException {
		String hostPort = getDbProperty(prop, "dbAddress");
		String pwd = getDbProperty(prop, "dbPassword");
		
		DataSourceConfig ds = new DataSourceConfig();
		ds.setDriver("org.postgresql.Driver");
		// User name and database name are fixed; only the address and password come from the file.
		ds.setUsername("nhs");
		ds.setPassword(pwd);
		ds.setUrl("jdbc:postgresql://" + hostPort + "/nhs");
		ds.setHeartbeatSql("select 1");
		
		ServerConfig config = new ServerConfig();
		config.setName("pg");
		config.setDataSourceConfig(ds);
		// DDL is neither generated nor run, so the schema must already exist in the database.
		config.setDdlGenerate(false);
		config.setDdlRun(false);
		config.setDefaultServer(true);

		// Entity classes are registered explicitly from the Environment set.
		for (Class<?> clazz : Environment.getEntitiesSet()){
			config.addClass(clazz);
		}		

		return EbeanServerFactory.create(config);
	}
	
	private static void showError(String message) {
		try {
			// Any exception while building or showing the dialog is only logged, so showError
			// never throws.
			IModalDialog dialog = 
					ModalDialogFactory.getInstance().build(
							MainController.getManager().getRootParent(),
							                 "/br/org/welmeno/nhs/manager/common/views/DialogInfo.fxml",
							                 "/styles/javafx.css");
			dialog.setTitle("Erro");
			dialog.setMessage(message);
			dialog.showDialog(true);
		} catch (Exception e) {
			logger.error("Erro apresentando erro para usuário", e);
		}
	}

	
	/**
	 * Only a missing property is rejected; an empty value is returned as is.
	 */
	private static String getDbProperty(Properties prop, String name) throws AppInitializationException {
		String v = prop.getProperty(name);
		if (v == null) {
			throw new AppInitializationException("Propriedade não informada na configuração: " + name);
		}
		return v;
	}
	
	private static void setProxyProperty(String name, String value) {
		// Null values are skipped, and the log records only the property name, never the value.
		if (value != null) {
			logger.info(String.format("Proxy setado. %s", name));
			System.setProperty(name, value);
		}
	}
	
}
