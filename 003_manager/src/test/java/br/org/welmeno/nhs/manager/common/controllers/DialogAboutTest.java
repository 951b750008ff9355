package br.org.welmeno.nhs.manager.common.controllers;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import br.org.welmeno.nhs.common.update.Updater;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.util.ManagerVersionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.sun.net.httpserver.HttpServer;

/**
 * J35 About and J36 update check, against an update site served in-process over a temp folder
 * (as stubs/update-site is served by python's http.server). updateSite is set in the working
 * directory's manager.properties, where ManagerVersionUtil reads it; the file is restored after.
 */
class DialogAboutTest {

	/**
	 * A relative path, so it resolves against the test JVM's working directory, where
	 * ManagerVersionUtil reads it.
	 */
	private static final Path PROPERTIES = Paths.get("manager.properties");
	private static byte[] savedProperties;
	private static HttpServer site;
	private static Path siteDir;
	private static final AtomicInteger versionRequests = new AtomicInteger();

	@BeforeAll
	static void startSite() throws Exception {
		FxTestManager.start();
		// null records that no file existed, so stopSite deletes the file instead of restoring it.
		savedProperties = Files.exists(PROPERTIES) ? Files.readAllBytes(PROPERTIES) : null;
		siteDir = Files.createTempDirectory("update-site");
		// Port 0 asks for any free port; a backlog of 0 leaves the queue length to the system
		// default.
		site = HttpServer.create(new InetSocketAddress("127.0.0.4", 0), 0);
		site.createContext("/", exchange -> {
			// A request for "/new.jar" becomes "new.jar" after substring(1) and is resolved under
			// siteDir.
			Path file = siteDir.resolve(exchange.getRequestURI().getPath().substring(1));
			// Path.endsWith compares whole name elements, so only a last element exactly named
			// managerJavaFXVersion.txt is counted.
			if (file.endsWith("managerJavaFXVersion.txt")) {
				versionRequests.incrementAndGet();
			}
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				// The length header matches the body. The 404 branch passes -1, meaning no body is
				// sent.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			// Each exchange is closed so the client sees the response end.
			exchange.close();
		});
		site.start();
	}

	@AfterAll
	static void stopSite() throws Exception {
		// stop(0) closes at once, without waiting for open exchanges.
		site.stop(0);
		if (savedProperties == null) {
			Files.deleteIfExists(PROPERTIES);
		} else {
			Files.write(PROPERTIES, savedProperties);
		}
	}

	@BeforeEach
	void pointToSite() throws Exception {
		// Rewritten before each test because reportsFailureWhenSiteDoesNotAnswer points updateSite
		// elsewhere. The counter is reset so each test sees only its own version requests.
		setUpdateSite(url(""));
		versionRequests.set(0);
	}

	private static String url(String file) {
		return "http://127.0.0.4:" + site.getAddress().getPort() + "/" + file;
	}

	private static void setUpdateSite(String updateSite) throws Exception {
		Properties prop = new Properties();
		// Starting from the saved original keeps its other keys; only updateSite is replaced
		// before the whole file is stored again.
		if (savedProperties != null) {
			prop.load(new ByteArrayInputStream(savedProperties));
		}
		prop.setProperty("updateSite", updateSite);
		try (OutputStream out = Files.newOutputStream(PROPERTIES)) {
			prop.store(out, null);
		}
	}

	private static void publish(String versionFile) throws Exception {
		// Overwrites the version file each time, in ISO-8859-1, as key=value lines.
		Files.write(siteDir.resolve("managerJavaFXVersion.txt"), versionFile.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Runs the check as the About dialog does and returns its final (not in progress) status. */
	private static int check() throws InterruptedException {
		// The callback may run on another thread, so a blocking queue hands each status to the
		// test thread.
		BlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
		ManagerVersionUtil.checkForUpdate((status, message) -> statuses.add(status));
		Integer status;
		do {
			// Each wait lasts up to 40 seconds. Progress statuses are skipped, and a timeout gives
			// null, which is returned as -1 so the assertion fails with a value.
			status = statuses.poll(40, TimeUnit.SECONDS);
		} while (status != null && status == Updater.UPDATER_PROGRESS);
		return status == null ? -1 : status;
	}

	private static Scene updatePopup(String body) throws Exception {
		// The offer and the error share one controller class, so they are told apart by their body
		// text.
		return dialog(DialogUpdatePopupController.class, c -> body.equals(c.fxBody.getText()));
	}

	@Test
	void aboutLinksFollowTheirPath() throws Exception {
		// Built on the FX thread but never shown; only its controller is used.
		IModalDialog about = fx(() -> ModalDialogFactory.getInstance()
				.build("/br/org/welmeno/nhs/manager/nobreak/views/DialogAbout.fxml", "/styles/javafx.css"));
		DialogAboutController controller = (DialogAboutController) about.getController();
		// no desktop browser here: the handlers parse their address and hand it to java.awt.Desktop
		fx(() -> {
			// Each handler gets a null event, so none of them may need their event argument.
			controller.handleHyperlinkNhs(null);
			controller.handleHyperlinkSoftwares(null);
			controller.handleHyperlinkManual(null);
		});
	}

	@Test
	void aboutChecksSiteAndOffersUpdate() throws Exception {
		// The version file names a jar that the site does not have, so the later download gets a
		// 404.
		publish("version=4.002\nurl=" + url("missing.jar") + "\n");
		fx(() -> {
			IModalDialog about = ModalDialogFactory.getInstance()
					.build("/br/org/welmeno/nhs/manager/nobreak/views/DialogAbout.fxml", "/styles/javafx.css");
			about.showDialog(false);
			((Button) ((javafx.stage.Stage) about).getScene().lookup("#fxBtnUpdate")).fire();
		});
		Scene offer = updatePopup("Uma nova versão está disponível para Download. Deseja atualizar?");
		fx(() -> ((Button) offer.lookup("#fxBtYes")).fire());
		// the payload is not on the site, so the update stops before the update script
		Scene error = updatePopup("Erro ao fazer download da nova versão.");
		assertEquals(true, fx(() -> error.lookup("#fxBtOk").isVisible()));
		// Exactly one version request shows the button checked once and the update flow did not
		// fetch the version file again.
		assertEquals(1, versionRequests.get());
		fx(() -> ((Button) error.lookup("#fxBtOk")).fire());
	}

	@ParameterizedTest
	@CsvSource({ "version=4.000, 2", "version=4.001, 2", "version=4.002, 1", "url=x, 0", "version=quatro, 0" })
	void comparesVersionOnSite(String versionFile, int status) throws Exception {
		publish(versionFile);
		assertEquals(status, check());
	}

	@Test
	void reportsFailureWhenSiteDoesNotAnswer() throws Exception {
		int port;
		// The port is bound and then released, so nothing listens there and the check cannot
		// connect.
		try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.4"))) {
			port = free.getLocalPort();
		}
		setUpdateSite("http://127.0.0.4:" + port + "/");
		assertEquals(Updater.UPDATER_FAILURE, check());
	}

	@Test
	void downloadsTheNewVersionTheSiteNames() throws Exception {
		// A fixed seed of 1 makes the 200000-byte payload the same on every run.
		byte[] payload = new byte[200000];
		new java.util.Random(1).nextBytes(payload);
		Files.write(siteDir.resolve("new.jar"), payload);
		publish("version=4.002\nurl=" + url("new.jar") + "\n");
		assertEquals(Updater.UPDATER_YES, check());
		assertEquals(Updater.UPDATER_YES, new Updater("manager").downloadNewVersion());
		// toRealPath resolves links in the temp directory path, so it can be compared with the
		// canonical paths of open descriptors.
		Path update = Paths.get(System.getProperty("java.io.tmpdir"), "managerupdate.tmp").toRealPath();
		assertArrayEquals(payload, Files.readAllBytes(update));
		// the downloaded file is closed once the download ends
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(update.toString(), fd.getCanonicalPath());
		}
	}
}
