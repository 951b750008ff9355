/*
 * Keeps a TreeView of nobreak groups and their nobreaks in step with a list of NobreakGroup, and
 * drives a browser map through JavaScript strings that subclasses run via executeJS. setModel
 * rebuilds the tree in three steps: it marks every cached node invalid, revalidates or creates the
 * ones the model still holds, then drops the rest. After that it asks the subclass to reload the
 * map marks, and the first non-null model also centers the map and expands the groups. Caches
 * keyed by id let existing TreeItems be reused across refreshes. Group-list updates are applied on
 * the JavaFX thread, and only while the map pane is visible.
 */
package br.org.welmeno.nhs.manager.map.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.manager.INHSManager;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.map.controls.NobreakTreeCellFactory;
import br.org.welmeno.nhs.manager.map.controls.NobreakTreeItem;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupListener;
import br.org.welmeno.nhs.manager.nobreak.events.GroupEvent;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMapController implements Initializable, IMapController, RefreshNobreakGroupListener{

	private static Logger logger = LoggerFactory
			.getLogger(AbstractMapController.class);
	
	protected INHSManager manager;
	/**
	 * Null until the first non-null setModel; refreshModel does nothing before then.
	 */
	protected List<NobreakGroup> model;
	
	// transient state
	private boolean firstRefresh = true;
	/**
	 * Holds the id of the last non-empty group selected; markCenter and selecting an empty group
	 * clear it.
	 */
	private Long selectedGroup;

	// ******************
	// Elementos da view
	// ******************
	private Map<Long, TreeItem<NobreakTreeItem>> groupNodes = new ConcurrentHashMap<Long, TreeItem<NobreakTreeItem>>();
	/**
	 * Like groupNodes above, keyed by entity id. ConcurrentHashMap lets removeInvalidTreeNodes
	 * remove entries while iterating keySet without a ConcurrentModificationException.
	 */
	private Map<Long, TreeItem<NobreakTreeItem>> nobreakNodes = new ConcurrentHashMap<Long, TreeItem<NobreakTreeItem>>();
	@FXML
	TreeView<NobreakTreeItem> fxArvoreNobreaks;
	@FXML
	AnchorPane fxMapAnchorPane;
	/**
	 * Kept in a field so that updated() can ask it to refresh the status shown by the tree cells.
	 */
	private NobreakTreeCellFactory factory;

	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		assert fxArvoreNobreaks != null : "fx:id=\"fxArvoreNobreaks\" was not injected: check your FXML file 'Mapa.fxml'.";

		// Sempre que a tela de mapa for aberta, deve registrar um listener que
		// escuta quando a model for alterada
		fxMapAnchorPane.visibleProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(
							ObservableValue<? extends Boolean> observable,
							Boolean valorAntigo, Boolean valorNovo) {
						// Registers for group-list updates while the map is shown and unregisters
						// when it is hidden.
						if (valorNovo) {
							RefreshNobreakGroupController
									.addRefreshNobreakGroupListener(AbstractMapController.this);
						} else {
							RefreshNobreakGroupController
									.removeGroupListener(AbstractMapController.this);
						}
					}
				});

		// Evento de selecionar Nobreak
		EventHandler<NobreakEvent> selectNobreakHandler = JavaFXUtil
				.createEventHandler(new EventHandler<NobreakEvent>() {
					@Override
					public void handle(NobreakEvent event) {
						if (event.getEventType().equals(NobreakEvent.SELECT)) {
							// A nobreak without a location cannot be centered, so the map is
							// fitted to all marks instead.
							if (event.getEquipment().getLocation() != null) {
								//centralizar o Nobreak no mapa
								markCenter(event.getEquipment());
							} else {
								//centralizar todos os nobreaks no mapa
								centerAtAllMarks();
							}
						}
					}
				});

		// Evento de selecionar Grupo
		EventHandler<GroupEvent> selectGroupHandler = JavaFXUtil
				.createEventHandler(new EventHandler<GroupEvent>() {
					@Override
					public void handle(GroupEvent event) {
						if (event.getEventType().equals(GroupEvent.SELECT)
								&& event.getGroup() != null) {
							selectGroup(event.getGroup());
						}
					}
				}, false);

		fxArvoreNobreaks.addEventHandler(NobreakEvent.SELECT,
				selectNobreakHandler);
		fxArvoreNobreaks.addEventHandler(GroupEvent.SELECT, selectGroupHandler);
		factory = new NobreakTreeCellFactory();
		fxArvoreNobreaks.setCellFactory(factory);

		// create tree root
		fxArvoreNobreaks.setRoot(new TreeItem<NobreakTreeItem>());
		// The root is hidden and expanded, so groups appear as top-level rows; expandAllTreeNodes
		// walks the root's children.
		fxArvoreNobreaks.setShowRoot(false);
		fxArvoreNobreaks.getRoot().setExpanded(true);

		// Called last, after handlers, cell factory and root exist, because the subclass's browser
		// may call back into the tree.
		loadBrowser();
	}
	
	protected abstract void loadBrowser();

	protected abstract void reloadMarks();
	
	/**
	 * Every map script built in this class goes through this hook.
	 */
	protected abstract Object executeJS(String script);

	public void handleNewGroup(ActionEvent event){
		((Node) event.getSource()).fireEvent(new GroupEvent(GroupEvent.CREATE, null));
	}
	
	/**
	 * If the database read fails, null is passed on, and setModel ignores null, so the current
	 * tree and marks stay as they were.
	 */
	@Override
	public void refreshModel() {
		if (model != null) {
			List<NobreakGroup> updated;
			try {
				updated = NHSController.getAllNobreakGroups();
			} catch (NHSDatabaseException e) {
				logger.error(NHSController.getFormattedExceptionMessage(e));
				updated = null;
			}
			setModel(updated);
		}
	}

	/**
	 * The tree is rebuilt before reloadMarks, and firstRefresh limits centering and expanding to
	 * the first model, so later refreshes keep the user's view.
	 */
	@Override
	public void setModel(List<NobreakGroup> model) {
		if (model != null) {
			this.model = model;
			refreshTree();
			reloadMarks();
			if (firstRefresh) {
				logger.trace("Centering map on all marks");
				centerAtAllMarks();
				expandAllTreeNodes();
				firstRefresh = false;
			}
		}
	}

	/**
	 * Example: the tree holds group 1 with {A, B}, and the new model is group 1 with {A} plus
	 * group 2 with {B, C}. A is revalidated in place. B is moved under group 2's node. C is
	 * created. Nothing is dropped. If group 1 later vanishes from the model, its node and A's node
	 * are removed in the sweep.
	 */
	private void refreshTree() {

		// adiciona e atualiza todos os grupos e nobreaks
		invalidateTreeNodes();

		for (NobreakGroup g : model) {

			// obtem o nó do grupo
			TreeItem<NobreakTreeItem> groupNode = groupNodes.get(g.getId());
			if (groupNode == null) {
				// cria o tree item
				groupNode = new TreeItem<NobreakTreeItem>(
						new NobreakTreeItem());
				// insere na lista, para futuras buscas
				groupNodes.put(g.getId(), groupNode);
				// insere o item para ser exibido
				fxArvoreNobreaks.getRoot().getChildren().add(groupNode);
			}
	
			// atualiza o nó do grupo
			groupNode.getValue().setGrupo(g);
			// A group row carries the group and no equipment; nobreak rows carry both.
			groupNode.getValue().setEquipamento(null);
			groupNode.getValue().setInvalid(false);

			for (Nobreak n : g.getNobreaks()) {
				// obtém o nó do nobreak
				TreeItem<NobreakTreeItem> nobreakNode = nobreakNodes.get(n
						.getId());
				// A reused nobreak node that the model now puts in another group is moved under
				// that group's node.
				if (nobreakNode == null) {
					// cria o tree item
					nobreakNode = new TreeItem<NobreakTreeItem>(
							new NobreakTreeItem());
					// insere na lista para futuras buscas
					nobreakNodes.put(n.getId(), nobreakNode);
					// insere o no para ser exibido
					groupNode.getChildren().add(nobreakNode);
				} else if (nobreakNode.getParent() != groupNode) {
					// A cached nobreak node always has a group node as parent, because it is
					// created under one and re-parented here.
					nobreakNode.getParent().getChildren().remove(nobreakNode);
					groupNode.getChildren().add(nobreakNode);
				}
				// atualiza o nó do nobreak
				nobreakNode.getValue().setGrupo(g);
				nobreakNode.getValue().setEquipamento(n);
				nobreakNode.getValue().setInvalid(false);
			}
		}

		removeInvalidTreeNodes();

	}

	private void invalidateTreeNodes() {
		// marca todos os grupos como inválidos
		for (TreeItem<NobreakTreeItem> i : groupNodes.values()) {
			i.getValue().setInvalid(true);
		}
		// marca todos os nós como inválidos
		for (TreeItem<NobreakTreeItem> i : nobreakNodes.values()) {
			i.getValue().setInvalid(true);
		}
	}

	/**
	 * Nobreak entries are swept before group entries. Removing a group node from the root also
	 * detaches any children still under it.
	 */
	private void removeInvalidTreeNodes() {
		// volta nas listas removendo todos os itens inválidos
		for (Long key : nobreakNodes.keySet()) {
			TreeItem<NobreakTreeItem> nti = nobreakNodes.get(key);
			if (nti != null && nti.getValue() != null
					&& nti.getValue().isInvalid()) {

				// remove o item da tree
				TreeItem<NobreakTreeItem> parent = nti.getParent();
				if (parent != null) {
					parent.getChildren().remove(nti);
				}
				// remove o iten da lista
				nobreakNodes.remove(key);
			}
		}
		for (Long key : groupNodes.keySet()) {
			TreeItem<NobreakTreeItem> nti = groupNodes.get(key);
			if (nti != null && nti.getValue() != null
					&& nti.getValue().isInvalid()) {

				// remove o item da tree
				TreeItem<NobreakTreeItem> parent = nti.getParent();
				if (parent != null) {
					parent.getChildren().remove(nti);
				}
				// remove o iten da lista
				groupNodes.remove(key);
			}
		}
	}

	/**
	 * Expands only the top-level group nodes.
	 */
	private void expandAllTreeNodes() {
		for (TreeItem<NobreakTreeItem> t : fxArvoreNobreaks.getRoot()
				.getChildren()) {
			t.setExpanded(true);
		}
	}

	/**
	 * Wraps the addMark calls between invalidateMarks() and removeInvalidMarks() scripts, the same
	 * invalidate-then-sweep order refreshTree uses for the tree. With a null model, only the two
	 * bracketing scripts run.
	 */
	protected void createMapMarks() {
		invalidateMarks();

		if (model != null) {
			for (NobreakGroup g : model) {
				for (Nobreak n : g.getNobreaks()) {
					markAdd(n, g);
				}
			}
		}

		removeInvalidMarks();
	}

	private void removeInvalidMarks() {
		StringBuilder script = new StringBuilder();
		script.append("removeInvalidMarks()");
		executeJS(script.toString());

	}

	private void invalidateMarks() {
		StringBuilder script = new StringBuilder();
		script.append("invalidateMarks()");
		executeJS(script.toString());

	}
	
	protected void markAdd(Nobreak nb, NobreakGroup nbg) {
		// A null nobreak or group logs a warning. A nobreak missing latitude or longitude is
		// skipped with no log.
		if (nb != null && nbg != null) {
			if (nb.getLocation() != null && nb.getLocation().getLongitude() != null
					&& nb.getLocation().getLatitude() != null) {

				NobreakStatusHelper helper = NobreakStatusHelper.getInstance();
				EnumEventPriority severity = helper.getNobreakSeverity(nb);
				String hostname = nb.getHostname() != null ? nb.getHostname() : "";
				String connectionType = nb.getConnectionType() != null ? nb.getConnectionType()
						.toString() : "";
				// Falls back to the NORMAL text when the helper reports no status.
				String status = helper.getStatus(nb) != null ? helper.getStatus(nb).getText() : EnumNobreakStatus.NORMAL.getText();
				String latitude = nb.getLocation().getLatitude().toString();
				String longitude = nb.getLocation().getLongitude().toString();
				String serialNumber = nb.getSerialNumber() != null ? nb.getSerialNumber() : "";

				addMapMark(nb, nbg, severity, hostname, connectionType, status,
						latitude, longitude, serialNumber);

			}
		} else {
			logger.warn("Nobreak or group null");
		}
	}
	
	/**
	 * Ids and coordinates are inserted unquoted. Serial, severity (via its toString), hostname,
	 * connection type and status go inside single quotes, and all but severity pass through
	 * escapeJS first. Example: id 5, group 2, latitude "-23.5", longitude "-46.6", serial "X1"
	 * gives addMark(5, 2, -23.5, -46.6, 'X1', ...).
	 */
	protected void addMapMark(Nobreak nb, NobreakGroup nbg, EnumEventPriority severity, String hostname,
			String connectionType, String status,
			String latitude, String longitude, String serialNumber) {
		StringBuilder script = new StringBuilder();
		script.append(String.format(
				"addMark(%d, %d, %s, %s, '%s', '%s', '%s', '%s', '%s')",
				nb.getId(), nbg.getId(), latitude, longitude, escapeJS(serialNumber),
				severity, escapeJS(hostname), escapeJS(connectionType), escapeJS(status)));

		executeJS(script.toString());
	}

	// escapa o texto para uso dentro de uma string javascript entre aspas simples
	private static String escapeJS(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added for quotes and newlines are
		// not doubled again; for example it's becomes it\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Centering on one nobreak drops any group selection.
	 */
	protected void markCenter(Nobreak n) {
		StringBuilder script = new StringBuilder();
		script.append(String.format("setCenter(%d)", n.getId()));
		executeJS(script.toString());
		selectedGroup = null;
	}

	protected void selectGroup(NobreakGroup group) {
		// The else binds to the size check, so a null group or a null id does nothing at all. An
		// empty group clears the selection, rebuilds all marks and fits the map to them.
		if (group != null && group.getId() !=null)
			if (group.getNobreaks().size() > 0) {
				selectGroup(group.getId());
				selectedGroup = group.getId();
			} else {
				selectedGroup = null;
				createMapMarks();
				centerAtAllMarks();
			}
	}

	/**
	 * Sends only the numeric id to the page script.
	 */
	protected void selectGroup(Long groupId) {
		StringBuilder script = new StringBuilder();
		script.append(String.format("selectGroup(%d)", groupId));
		executeJS(script.toString());
	}

	protected void centerAtAllMarks() {
		StringBuilder script = new StringBuilder();
		script.append(String.format("showAllMarks()"));
		executeJS(script.toString());
	}

	protected void resetIcons(Long groupId) {
		StringBuilder script = new StringBuilder();
		script.append(String.format("resetIcons(%d)", groupId));
		executeJS(script.toString());
	}

	/**
	 * Returns true only when the id is positive, the nobreak is found and the EDIT event has been
	 * fired on the tree; otherwise it returns false.
	 */
	protected boolean showDetails(Long id) {
		boolean ret = false;
		logger.trace(String.format("Showing details for Nobreak(%d)", id));
		if (id > 0) {
			Nobreak n = NHSController.getById(Nobreak.class, id);
			if (n != null) {
				// publica na arvore o evento de edição do nobreak
				fxArvoreNobreaks.fireEvent(new NobreakEvent(NobreakEvent.EDIT,
						n));
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Always returns true after writing the text at debug level.
	 */
	protected boolean loggingJS(String s) {
		logger.debug("javascript: " + s);
		return true;
	}

	@Override
	public void added(NobreakGroup group) {
	}

	@Override
	public void removed(NobreakGroup group) {
	}

	@Override
	public void updated(NobreakGroup group) {
	}

	/**
	 * The update is dropped when the pane is hidden or the list is null. Otherwise setModel and
	 * the cell status refresh are posted with Platform.runLater, so the tree and the scripts run
	 * on the JavaFX application thread.
	 */
	@Override
	public void updated(final List<NobreakGroup> groups) {
		if (fxMapAnchorPane != null && fxMapAnchorPane.isVisible() && groups != null) {
			Platform.runLater(new Runnable() {
				public void run() {
					setModel(groups);
					factory.updateTreeItemsStatus();
					logger.trace("Map refreshed.");
				}
			});
		}
	}
	
	/**
	 * The map screen reports no current group to the refresh controller.
	 */
	@Override
	public NobreakGroup current() {
		return null;
	}

}
