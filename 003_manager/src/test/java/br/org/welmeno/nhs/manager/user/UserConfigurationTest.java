/*
 * Exercises the user-management screen against a reset test database: listing, search, sorting,
 * adding and editing through the user dialog, deleting after confirmation, and validator refusals.
 * Before each test the seeded admin becomes the logged user, and the screen's FXML is loaded with
 * its controller stored in the root's properties. reload uses that controller to feed the screen
 * users fresh from the database. The row and column helpers read rows of the fxVBoxUsers pane by
 * label id. Buttons that open dialogs are fired through click, which posts to the FX thread and
 * returns at once, and database effects are awaited by polling with waitFor.
 */
package br.org.welmeno.nhs.manager.user;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.security.KeyCypher;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controllers.DialogConfirmController;
import br.org.welmeno.nhs.manager.user.controllers.DialogUserController;
import br.org.welmeno.nhs.manager.user.controllers.UserConfigurationController;
import br.org.welmeno.nhs.manager.user.models.NHSUserValidationException;
import br.org.welmeno.nhs.manager.user.models.NHSUserValidator;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J32–J34: the user screen, its rows and dialogs, against the test database. */
class UserConfigurationTest {

	/**
	 * Static because the FX toolkit is started once in startFx; only the logged user and the
	 * screen content change per test.
	 */
	private static FxTestManager manager;
	private Parent screen;
	private NHSUser admin;

	@BeforeAll
	static void startFx() throws Exception {
		manager = FxTestManager.start();
	}

	@BeforeEach
	void openScreen() throws Exception {
		// The reset seed holds only the admin user. That is why the count is 3 after two saves and
		// 1 after a delete.
		TestDatabase.reset();
		admin = NHSController.getByField(NHSUser.class, "login", "admin");
		manager.setLoggedUser(admin);
		screen = fx(() -> {
			FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/user/views/UserConfiguration.fxml");
			Parent root = loader.load();
			// The controller is kept under the key controller so reload can reach it, since the
			// loader itself is not kept.
			root.getProperties().put("controller", loader.getController());
			manager.setContent(root);
			// skins the scroll pane now, so lookups reach its content before the next pulse
			root.applyCss();
			return root;
		});
	}

	/** What MainController does on HeaderEvent.USUARIO and on every UserListEvent. */
	private void reload() throws Exception {
		// Users are fetched ordered by id and passed to setModel. Tests call this after saving
		// users so the screen reflects them.
		fx(() -> ((UserConfigurationController) screen.getProperties().get("controller"))
				.setModel(NHSController.findAll(NHSUser.class, "id")));
	}

	private static NHSUser save(String name, String login, String email, String phone, EnumUserRole role) throws Exception {
		// The password is the encrypted login, so every user saved here has its login as its plain
		// password.
		NHSUser user = new NHSUser(name, login, KeyCypher.encrypt(login), email, phone, role);
		NHSController.save(user);
		return user;
	}

	/**
	 * Collects, in screen order, the text of the label matching the selector in each row, for
	 * example #fxName.
	 */
	private List<String> column(String label) throws Exception {
		return fx(() -> {
			List<String> values = new ArrayList<String>();
			for (Node row : ((javafx.scene.layout.Pane) screen.lookup("#fxVBoxUsers")).getChildrenUnmodifiable()) {
				values.add(((Label) row.lookup(label)).getText());
			}
			return values;
		});
	}

	/**
	 * Returns the first row whose #fxName text equals name exactly, and fails the test with an
	 * AssertionError when no row matches.
	 */
	private Node row(String name) throws Exception {
		return fx(() -> {
			for (Node row : ((javafx.scene.layout.Pane) screen.lookup("#fxVBoxUsers")).getChildrenUnmodifiable()) {
				if (((Label) row.lookup("#fxName")).getText().equals(name)) {
					return row;
				}
			}
			throw new AssertionError("no row " + name);
		});
	}

	private static void click(Node parent, String button) {
		// Posted and not awaited, because the button may open a modal dialog that blocks the FX
		// thread. Callers then wait with dialog or waitFor.
		javafx.application.Platform.runLater(() -> ((Button) parent.lookup(button)).fire());
	}

	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, then checks once more so that a
		// condition that never holds fails the test.
		for (int i = 0; i < 100 && !condition.get(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.get());
	}

	@Test
	void listsSearchesAndSortsUsers() throws Exception {
		save("Carla", "carla", "carla@exemplo.com.br", "(81) 3456-7890", EnumUserRole.READONLY);
		save("Bruno", "bruno", "bruno@exemplo.com.br", "(11) 98765-4321", EnumUserRole.READWRITE);
		reload();
		// The seeded admin plus the two saved users gives 3.
		assertEquals("3 Usuários", fx(() -> ((Label) screen.lookup("#fxUsersCount")).getText()));

		// Surrounding spaces and mixed case still leave only Bruno's row, so the search is
		// expected to trim its input and ignore case.
		fx(() -> ((TextInputControl) screen.lookup("#fxSearchUser")).setText(" rUn "));
		fx(() -> ((Button) screen.lookup("#fxBtnSearch")).fire());
		assertEquals(List.of("Bruno"), column("#fxName"));

		String[][] sorts = { { "#fxBtnOrderByName", "#fxName" }, { "#fxBtnOrderByEmail", "#fxEmail" },
				{ "#fxBtnOrderByPhone", "#fxPhone" }, { "#fxBtnOrderByPaper", "#fxRole" } };
		// Each sort button is fired twice, and the second press must give exactly the reverse of
		// the first. All three rows are expected even though the search text from above is still
		// in the field.
		for (String[] sort : sorts) {
			fx(() -> ((Button) screen.lookup(sort[0])).fire());
			List<String> ascending = column(sort[1]);
			fx(() -> ((Button) screen.lookup(sort[0])).fire());
			List<String> descending = column(sort[1]);
			Collections.reverse(descending);
			assertEquals(3, ascending.size(), sort[0]);
			assertEquals(ascending, descending, sort[0]);
			if (sort[1].equals("#fxName")) {
				// For names, the first press sorts ascending, so Bruno comes before Carla.
				assertTrue(ascending.indexOf("Bruno") < ascending.indexOf("Carla"));
			}
		}
	}

	@Test
	void addsAndEditsUserThroughDialog() throws Exception {
		reload();
		// Uses click so the modal add dialog can open while the test thread waits for it through
		// dialog.
		click(screen, "#fxBtnAddUser");
		Scene add = dialog(DialogUserController.class, c -> true);
		fx(() -> {
			((TextInputControl) add.lookup("#fxName")).setText("Ana");
			((TextInputControl) add.lookup("#fxLogin")).setText("ana");
			((TextInputControl) add.lookup("#fxEmail")).setText("ana@exemplo.com.br");
			((TextInputControl) add.lookup("#fxPhone")).setText("81987654321");
			((TextInputControl) add.lookup("#fxPasswordA")).setText("segredo");
			((TextInputControl) add.lookup("#fxPasswordB")).setText("segredo");
			((Button) add.lookup("#fxBtOK")).fire();
		});
		// Polls the database, since the save is not assumed to be done when fx returns.
		waitFor(() -> NHSController.getByField(NHSUser.class, "login", "ana") != null);
		NHSUser ana = NHSController.getByField(NHSUser.class, "login", "ana");
		assertEquals(KeyCypher.encrypt("segredo"), ana.getPassword());
		// The eleven raw digits come back formatted as (81) 98765-4321. The role is READONLY even
		// though the test never sets it.
		assertEquals("(81) 98765-4321", ana.getPhone());
		assertEquals(EnumUserRole.READONLY, ana.getUserRole());

		// Ana, READONLY, edits her own row: the role cannot change, other rows are closed to her
		manager.setLoggedUser(ana);
		reload();
		Node adminRow = row(admin.getName());
		// As a READONLY user, Ana finds the admin row's edit button disabled.
		assertTrue(fx(() -> adminRow.lookup("#fxEdit").isDisabled()));
		click(row("Ana"), "#fxEdit");
		Scene edit = dialog(DialogUserController.class, c -> true);
		assertTrue(fx(() -> edit.lookup("#fxRole").isDisabled()));
		fx(() -> {
			((TextInputControl) edit.lookup("#fxName")).setText("Ana Maria");
			((Button) edit.lookup("#fxBtOK")).fire();
		});
		waitFor(() -> "Ana Maria".equals(NHSController.getByField(NHSUser.class, "login", "ana").getName()));
		// The edit left the password fields untouched, so the stored password must still be the
		// encrypted segredo.
		assertEquals(KeyCypher.encrypt("segredo"), NHSController.getByField(NHSUser.class, "login", "ana").getPassword());
	}

	@Test
	void deletesUserAfterConfirmationButNotOwnRow() throws Exception {
		save("Bruno", "bruno", "bruno@exemplo.com.br", "", EnumUserRole.READWRITE);
		reload();
		Node adminRow = row(admin.getName());
		// The logged-in admin cannot delete its own row.
		assertTrue(fx(() -> adminRow.lookup("#fxDelete").isDisabled()));
		click(row("Bruno"), "#fxDelete");
		Scene confirm = dialog(DialogConfirmController.class, c -> true);
		fx(() -> ((Button) confirm.lookup("#fxBtnOk")).fire());
		// Once Bruno's delete has gone through, only the seeded admin remains.
		waitFor(() -> NHSController.findAll(NHSUser.class).size() == 1);
		assertNull(NHSController.getByField(NHSUser.class, "login", "bruno"));
	}

	@Test
	void refusesLoginAndEmailInUse() throws Exception {
		save("Bruno", "bruno", "bruno@exemplo.com.br", "", EnumUserRole.READWRITE);
		NHSUserValidationException ex = assertThrows(NHSUserValidationException.class,
				() -> NHSUserValidator.validate(new NHSUser("", "", "", "", "", EnumUserRole.READONLY), "Outro", "",
						"senha", "senha", "bruno@exemplo.com.br", EnumUserRole.READONLY, "bruno"));
		assertTrue(ex.isLoginInUse());
		assertTrue(ex.isEmailInUse());
	}

	@Test
	void refusesPasswordDifferingFromConfirmation() throws Exception {
		// Login and address are free here, but the confirmation senhb differs from senha by one
		// letter.
		NHSUserValidationException ex = assertThrows(NHSUserValidationException.class,
				() -> NHSUserValidator.validate(new NHSUser("", "", "", "", "", EnumUserRole.READONLY), "Outro", "",
						"senha", "senhb", "outro@exemplo.com.br", EnumUserRole.READONLY, "outro"));
		assertTrue(ex.isConfirmInvalidPassword());
	}
}
