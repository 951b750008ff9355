/*
 * Drives the manager's main window: it loads the map view into the content stack, registers
 * handlers on the root pane for the event families fired by child views, and decides which content
 * pane is visible. Each handler loads a model into the matching child controller, then shows a
 * pane through showContent, either clearing the shared openedPanes history (moveToContent) or
 * recording the pane being left (pushContent) so popContent can return to it on BACK. Role-based
 * editability and notification-configuration checks are applied by style-class lookups over the
 * whole window. Database connectivity changes arrive through a listener callback and are moved
 * onto the FX thread to show or close a single offline dialog.
 */
package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EmailConfiguration;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.common.domain.notification.SMSConfiguration;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.EmailConfigurationDAO;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.SMSConfigurationDAO;
import br.org.welmeno.nhs.manager.INHSManager;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.communication.WrongDatabaseException;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.DialogInfoEvent;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.events.LowLevelNotification;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.computer.controllers.ComputerConfigurationController;
import br.org.welmeno.nhs.manager.event.controllers.NobreakEventsController;
import br.org.welmeno.nhs.manager.map.controllers.IMapController;
import br.org.welmeno.nhs.manager.model.controller.DatabaseConnectionChanged;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.nobreak.controllers.DialogNewGroupController;
import br.org.welmeno.nhs.manager.nobreak.controllers.DialogNewNobreakCodeController;
import br.org.welmeno.nhs.manager.nobreak.controllers.DialogNewNobreakMonitorController;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakDetailsController;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakGraphsController;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakGroupController;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakShowLogController;
import br.org.welmeno.nhs.manager.nobreak.events.GroupEvent;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakListEvent;
import br.org.welmeno.nhs.manager.notification.controllers.EventLogController;
import br.org.welmeno.nhs.manager.notification.controllers.NotificationConfigurationController;
import br.org.welmeno.nhs.manager.user.controllers.UserConfigurationController;
import br.org.welmeno.nhs.manager.user.events.LoginEvent;
import br.org.welmeno.nhs.manager.user.events.UserListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as FXML controller for Main.fxml and as the database connection listener registered in
 * initialize.
 */
public class MainController implements Initializable, DatabaseConnectionChanged {

    /**
     * Shared by every instance and read during initialize (isWebEngineOk, getLoggedUser), so
     * setManager must run before Main.fxml is loaded or those calls hit a null reference.
     */
    private static INHSManager manager;
    /**
     * History of panes left through pushContent; created in initialize and guarded by
     * synchronizing on the stack itself in moveToContent and pushContent.
     */
    public static Stack<Pane> openedPanes;
    /**
     * Created in initialize and only iterated here, in the ERROR branch of the low-level
     * notification handler; this class never pushes onto it.
     */
    public static Stack<IModalDialog> openedPopup;
    /**
     * Pane last made visible by showContent, null until the first navigation; handlers compare
     * against it to skip reloading a pane that is already showing, and pushContent stores it as
     * the return point.
     */
    private Pane currentPane;

    private Logger logger = LoggerFactory.getLogger(MainController.class);

    @FXML
    private AnchorPane fxApplication;
    @FXML
    private AnchorPane fxLogin;

    @FXML
    private AnchorPane fxHeader;
    @FXML
    private StackPane fxContent;

    @FXML
    private AnchorPane fxNotificationConfig;
    @FXML
    private AnchorPane fxUserConfig;
    @FXML
    private AnchorPane fxNobreakGroup;
    @FXML
    private AnchorPane fxNobreakDetails;
    @FXML
    private AnchorPane fxNobreakEvents;
    @FXML
    private AnchorPane fxNobreakGraphs;
    @FXML
    private AnchorPane fxNobreakShowLog;
    @FXML
    private AnchorPane fxEventLog;
    @FXML
    private AnchorPane fxComputerConfig;

    /**
     * Injected through the fx:include convention of fx:id plus "Controller"; the other controller
     * fields below follow the same pattern.
     */
    @FXML
    private HeaderController fxHeaderController;

    @FXML
    private NotificationConfigurationController fxNotificationConfigController;

    @FXML
    private UserConfigurationController fxUserConfigController;

    @FXML
    private NobreakGroupController fxNobreakGroupController;

    @FXML
    private NobreakDetailsController fxNobreakDetailsController;

    @FXML
    private NobreakEventsController fxNobreakEventsController;

    @FXML
    private NobreakGraphsController fxNobreakGraphsController;

    @FXML
    private NobreakShowLogController fxNobreakShowLogController;

    @FXML
    private EventLogController fxEventLogController;

    @FXML
    private ComputerConfigurationController fxComputerConfigController;

    @FXML
    private ToggleGroup menuGroup;

    @FXML
    private ToggleButton fxToggleButtonMap;

    /**
     * Non-null exactly while the database-offline dialog built by showDatabaseOfflineDialog is
     * open, which keeps it to a single instance.
     */
    private IModalDialog dialogDatabaseOffline;
    /**
     * Progress dialog built on demand by shouldShowProgress and dropped again when it is hidden.
     */
    private IModalDialog loading;

    /**
     * Not declared in Main.fxml; loadFxMap loads Map.fxml on its own and adds the resulting pane
     * to fxContent at runtime.
     */
    private AnchorPane fxMap;
    private IMapController fxMapController;

    public static void setManager(INHSManager manager) {
        MainController.manager = manager;
    }

    public static INHSManager getManager() {
        return manager;
    }

    /**
     * Called once by FXMLLoader after injection; the stacks and the map must exist before handlers
     * are attached, because the handlers and the visibility listener below use them.
     */
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
        assert fxApplication != null : "fx:id=\"fxApplication\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxLogin != null : "fx:id=\"fxLogin\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxContent != null : "fx:id=\"fxContent\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxHeader != null : "fx:id=\"fxHeader\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxHeaderController != null : "fxHeaderController was not injected.";
        assert fxNobreakGroup != null : "fx:id=\"fxNobreakGroup\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxNobreakGroupController != null : "fxGrupoNobreakController was not injected.";
        assert fxNobreakEvents != null : "fx:id=\"fxNobreakEvents\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxNobreakEventsController != null : "fxNobreakEventsController was not injected.";
        assert fxNotificationConfig != null : "fx:id=\"fxNotificationConfig\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxNotificationConfigController != null : "fxNotificationConfigController was not injected.";
        assert fxUserConfig != null : "fx:id=\"fxUserConfig\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxUserConfigController != null : "fxUserConfigController was not injected.";
        assert fxNobreakShowLog != null : "fx:id=\"fxNobreakShowLog\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxNobreakShowLogController != null : "fxNobreakShowLogController was not injected.";
        assert fxEventLogController != null : "fx:id=\"fxEventLogController\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxEventLog != null : "fxEventLog was not injected.";
        assert fxComputerConfig != null : "fx:id=\"fxComputerConfig\" was not injected: check your FXML file 'Main.fxml'.";
        assert fxComputerConfigController != null : "fxComputerConfigController was not injected.";

        // Fresh stacks on each initialize, so any history from a previous Main.fxml load is
        // discarded.
        openedPanes = new Stack<Pane>();
        openedPopup = new Stack<IModalDialog>();

        // The map is the home pane after login, so a failure to load it is reported and the
        // process ends with status 1 instead of continuing without it.
        try {
            loadFxMap();
        } catch (IOException e) {
            JavaFXUtil.handleException(new RuntimeException("Failed to load Map.fxml"), false);
            System.exit(1);
        }

        // Registers this controller so onDatabaseConnectionChanged is called whenever database
        // connectivity changes.
        RefreshNobreakGroupController.setOnDatabaseConnectionChangedListener(this);

        //create handlers
        EventHandler<NobreakListEvent> nobreakListEventHandler = JavaFXUtil.createEventHandler(new EventHandler<NobreakListEvent>() {
            @Override
            public void handle(NobreakListEvent event) {
                try {
                    fxMapController.setModel(NHSController.getAllNobreakGroups());
                    // Matches by group id, not by reference; for example, event group id 5 against
                    // a loaded model id 5 gives true, and a null loaded model gives false without
                    // reading the event's group.
                    boolean sameGroup = (fxNobreakGroupController.getModel() == null) ? false : event.getGroup().getId().equals(fxNobreakGroupController.getModel().getId());
                    if (event.getEventType().equals(NobreakListEvent.REMOVE)) {
                        if (sameGroup) {
                            fxNobreakGroupController.removeNobreak(event.getNobreak());
                            // Clears the details model after a removal so the details pane no
                            // longer holds the removed nobreak.
                            fxNobreakDetailsController.setModel(null);
                        }
                    } else if (event.getEventType().equals(NobreakListEvent.ADD)) {
                        if (sameGroup) {
                            fxNobreakGroupController.addNobreak(event.getNobreak());
                        }
                    } else if (event.getEventType().equals(NobreakListEvent.UPDATE)) {
                        if (sameGroup) {
                            fxNobreakGroupController.updateNobreak(event.getNobreak());
                        }
                    }
                    // Counters are refreshed after whichever of the three changes was applied, but
                    // only for the loaded group.
                    if (sameGroup) {
                        fxNobreakGroupController.updateCounters();
                    }
                } catch (Exception e) {
                    logger.debug(NHSController.getFormattedExceptionMessage(e));
                }
            }

        }, false);

        // Reloads the full user list (findAll with "id") on ADD, UPDATE and REMOVE; only ADD also
        // navigates, through moveToContent, so the navigation history is cleared.
        EventHandler<UserListEvent> userListEventHandler = JavaFXUtil.createEventHandler(new EventHandler<UserListEvent>() {
            @Override
            public void handle(UserListEvent event) {
                try {
                    fxUserConfigController.setModel(NHSController.findAll(NHSUser.class, "id"));
                    if (event.getEventType().equals(UserListEvent.ADD)) {
                        moveToContent(fxUserConfig);
                    }
                } catch (Exception e) {
                    JavaFXUtil.handleException(e, false);
                }
            }

        }, false);

        // EDIT loads the group and pushes the group pane; CREATE opens the new-group dialog, saves
        // the result and announces it, but never sets a destination, so the visible pane stays the
        // same.
        EventHandler<GroupEvent> groupEventHandler = JavaFXUtil.createEventHandler(new EventHandler<GroupEvent>() {
            @Override
            public void handle(GroupEvent event) {
                Pane destination = null;
                if (event.getEventType().equals(GroupEvent.EDIT)) {
                    fxNobreakGroupController.setModel(event.getGroup());
                    destination = fxNobreakGroup;
                } else if (event.getEventType().equals(GroupEvent.CREATE)) {
                    IModalDialog popup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogNewGroup.fxml", "/styles/javafx.css");
                    DialogNewGroupController controller = (DialogNewGroupController) popup.getController();
                    // Caps the group name entry in the dialog at 20 characters.
                    controller.setMaxLenght(20);
                    // Only a confirmed dialog leads to a save; cancelling leaves everything
                    // unchanged.
                    if (popup.showDialog(true)) {
                        NobreakGroup group = controller.getGroup();
                        try {
                        	if(group != null){
                        		// After a successful save, a NobreakListEvent.ADD is fired from
                        		// the original event's source, which must be a Node, so the list
                        		// handler reloads the map with the new group.
                        		NHSController.save(group);
                        		((Node) event.getSource()).fireEvent(new NobreakListEvent(NobreakListEvent.ADD, group, null));
                        	} else {
                        		// A confirmed dialog that yields no group ends the handler after
                        		// telling the user to retry.
                        		DialogUtil.showInfoDialog("Grupo inválido. Favor repetir a operação!");
                        		return;
                        	}
                        	
                        } catch (NHSDatabaseException e) {
                        	// Save failures are shown to the user with the exception message;
                        	// nothing is fired.
                        	DialogUtil.showInfoDialog(e.getMessage());
                        }
                    }
                }

                if (destination != null) pushContent(destination);

            }
        }, false);

        // One handler for every NobreakEvent type; branches that set destination push it at the
        // end, while SHOW_GRAPH, SHOW_LOG, SHOW_EVENT_LOG and SHOW_COMPUTER_CONFIGURATIONS push
        // their pane inline.
        EventHandler<NobreakEvent> nobreakEventHandler = JavaFXUtil.createEventHandler(new EventHandler<NobreakEvent>() {
            @Override
            public void handle(NobreakEvent event) {
                Pane destination = null;
                if (event.getEventType().equals(NobreakEvent.EDIT)) {

                    // The details screen is reset with initScreen before the new model is set.
                    fxNobreakDetailsController.initScreen();
                    fxNobreakDetailsController.setModel(event.getEquipment());
                    destination = fxNobreakDetails;
                } else if (event.getEventType().equals(NobreakEvent.EVENTS)) {
                    // Loads the notification configurations whose CD_NOBREAK column equals the
                    // selected nobreak's id.
                    List<NotificationConfiguration> events = NHSController.findByField(NotificationConfiguration.class, "CD_NOBREAK", event.getEquipment().getId());
                    fxNobreakEventsController.setModel(events, event.getEquipment());
                    // Both checks run before the pane is pushed, so controls with the
                    // emailDisabled and smsDisabled classes are already set when the events pane
                    // appears.
                    checkUserRole();
                    checkNotificationConfig();
                    destination = fxNobreakEvents;
                } else if (event.getEventType().equals(NobreakEvent.CREATE)) {
                	try {
	                    // Adding a nobreak takes two dialogs: this one picks connection type,
	                    // group and connector, the shared database is validated in a background
	                    // task, then a second dialog takes the code and serials.
	                    final IModalDialog newNobreakPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogNewNobreakMonitor.fxml", "/styles/javafx.css");
	                    final DialogNewNobreakMonitorController newNobreakController = (DialogNewNobreakMonitorController) newNobreakPopup.getController();
	                    newNobreakController.setDialog(newNobreakPopup);
	                    newNobreakController.setGroups(NHSController.getAllNobreakGroups());
	                    // The group is preselected only when the user starts from the group pane.
	                    if (currentPane == fxNobreakGroup) newNobreakController.setSelectedGroup(fxNobreakGroupController.getModel());
	                    if (newNobreakPopup.showDialog(true)) {
	                    	final EnumConnectionType connectionType = newNobreakController.getSelectedConnection();
	                    	final NobreakGroup group = newNobreakController.getSelectedGroup();
	                    	
	                    	final MonitorSocketConnector connector = newNobreakController.getConnector();
	                    	
	                    	// The progress dialog goes up before the task starts, and each of the
	                    	// task's outcome callbacks below takes it down again.
	                    	shouldShowProgress(true);
	                    	
	                    	
	                    	// validateSharedDb runs in the task's call method, so the second
	                    	// dialog opens only after validation completes, bounded by
	                    	// NHSTask.MAX_TASK_TIMEOUT.
	                    	new NHSTask() {

								@Override
								protected Void call() throws Exception {
									connector.validateSharedDb();
									return null;
								}
								
								@Override
								public void onCancelled(String message) {
									shouldShowProgress(false);
									displayError(message, null);
								}
								
								@Override
								protected void succeeded() {
									super.succeeded();
									shouldShowProgress(false);
									
				                    // Passes the same connector, connection type, selected serial
				                    // numbers and group from the first dialog into the code
				                    // dialog.
				                    final IModalDialog newNobreakCodePopup =
				                    		ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogNewNobreakCode.fxml", "/styles/javafx.css");
				                    final DialogNewNobreakCodeController controllerCode = (DialogNewNobreakCodeController) newNobreakCodePopup.getController();
				                    controllerCode.setDialog(newNobreakCodePopup);
				                    controllerCode.setConnector(connector);
				                    controllerCode.setConnectionType(connectionType);
				                    controllerCode.setSerials(newNobreakController.getSerialNumbers());
				                    controllerCode.setNobreakgroup(group);
				                    if (newNobreakCodePopup.showDialog(true)) {
				                        Nobreak nobreak = controllerCode.getNobreak();
				                        // Fires an EDIT event for the new nobreak, which the EDIT
				                        // branch of this handler turns into the details pane once
				                        // it reaches fxApplication.
				                        fxNobreakGroup.fireEvent(new NobreakEvent(NobreakEvent.EDIT, nobreak));
				                    }
								}
								
								@Override
								protected void failed() {
									shouldShowProgress(false);
									// Chooses the user message by exception type:
									// WrongDatabaseException gives the configuration message,
									// ProxyCommunicationException the communication message, and
									// any other exception the generic add-nobreak message.
									Exception e = (Exception)getException();
		                        	String message = null;
		                        	if(e instanceof WrongDatabaseException){
		                        		message = "Erro validando banco de dados. Verifique as configurações.";
		                        	}else if (e instanceof ProxyCommunicationException) {
		                        		message = "Erro de comunicação ao validar DB";		                        		
									}else {
										message = "Erro ao adicionar nobreak";
									}
		                        	displayError(message, e);
									super.failed();
								};
							}.executeWithTimeout(NHSTask.MAX_TASK_TIMEOUT);
	                    	
	                    	
	                    }
                	} catch (Exception e) {
                        // Covers failures while building the dialogs or starting the task;
                        // failures inside the task are reported by failed above.
                        displayError("Erro ao adicionar nobreak", e);
                	}

                } else if (event.getEventType().equals(NobreakEvent.SHOW_GRAPH)) {
                    fxNobreakGraphsController.setModel(event.getEquipment());
                    pushContent(fxNobreakGraphs);
                } else if (event.getEventType().equals(NobreakEvent.SHOW_LOG)) {
                    try {
                        // If loading the log model throws NHSDatabaseException, the pane is not
                        // pushed and the error is only logged.
                        fxNobreakShowLogController.setModel(event.getEquipment());
                        pushContent(fxNobreakShowLog);
                    } catch (NHSDatabaseException e) {
                        logger.error(NHSController.getFormattedExceptionMessage(e));
                    }
                } else if (event.getEventType().equals(NobreakEvent.SHOW_EVENT_LOG)) {
                    try {
                        // Same pattern as SHOW_LOG: a database error keeps the current pane and is
                        // only logged.
                        fxEventLogController.setModel(event.getEquipment());
                        pushContent(fxEventLog);
                    } catch (NHSDatabaseException e) {
                        logger.error(NHSController.getFormattedExceptionMessage(e));
                    }
                } else if (event.getEventType().equals(NobreakEvent.SHOW_COMPUTER_CONFIGURATIONS)) {
                	fxComputerConfigController.setModel(event.getEquipment());
                	pushContent(fxComputerConfig);
                } else if (event.getEventType().equals(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG)) {
                    // Only informs the user; no pane change follows.
                    IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                    DialogInfoController controller = (DialogInfoController)dialog.getController();
                    controller.setMessage("Sem comunicação com o nobreak. Não é possível enviar comandos.");
                    dialog.showDialog(true);
                }

                if (destination != null) pushContent(destination);

            }
        }, false);

        // USER_LOGGED_IN stores the user, loads header and map, and moves to the map;
        // USER_LOGGED_OUT asks for confirmation first. Both use moveToContent, so history is
        // cleared on login and logout.
        EventHandler<LoginEvent> loginEventHandler = JavaFXUtil.createEventHandler(new EventHandler<LoginEvent>() {
            @Override
            public void handle(LoginEvent event) {
                Pane destination = null;
                if (event.getEventType().equals(LoginEvent.USER_LOGGED_IN)) {
                    try {
                        NHSUser loggedUser = event.getUser();
                        // The user is stored before navigation because showContent reads it
                        // through showOrHideHeader and checkUserRole.
                        getManager().setLoggedUser(loggedUser);
                        fxHeaderController.setModel(loggedUser);
                        fxMapController.setModel(NHSController.getAllNobreakGroups());
                        destination = fxMap;
                        fxHeaderController.setActiveHomeMenu();
                    } catch (Exception e) {
                        logger.debug(NHSController.getFormattedExceptionMessage(e));
                    }
                } else if (event.getEventType().equals(LoginEvent.USER_LOGGED_OUT)) {
                    IModalDialog exitDialog =
                            ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/user/views/DialogExit.fxml", "/styles/javafx.css");
                    // Only a confirmed exit logs out; with the user set to null, showOrHideHeader
                    // hides header and content when the login pane is shown.
                    if (exitDialog.showDialog(true)) {
                        getManager().setLoggedUser(null);
                        destination = fxLogin;
                    }
                }

                if (destination != null) moveToContent(destination);
            }
        }, false);

        // Builds a notification popup for every NOTIFICATION and ERROR event but shows it only
        // while the main window is not minimized.
        EventHandler<LowLevelNotification> lowLevelNotificationEventHandler = JavaFXUtil.createEventHandler(new EventHandler<LowLevelNotification>() {
            @Override
            public void handle(final LowLevelNotification evt) {
                IModalDialog notificationPopup =
                        ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogNotificationPopup.fxml", "/styles/javafx.css");
                notificationPopup.setTitle(evt.getTitle());

                DialogNotificationPopupController notificationPopupController = (DialogNotificationPopupController) notificationPopup.getController();
                notificationPopupController.setTitle(evt.getTitle());
                notificationPopupController.setBody(evt.getBody());

                if (!getManager().isWindowMinimized()) notificationPopup.showDialog(true);

                if (evt.getEventType().equals(LowLevelNotification.ERROR)) {
                    // An ERROR notification closes every open popup listed in openedPopup; access
                    // is synchronized on the shared static stack. Each close removes its dialog
                    // from the stack, so a copy is iterated.
                    synchronized (openedPopup) {
                        for (IModalDialog dialog : new ArrayList<IModalDialog>(openedPopup)) dialog.closeDialog();
                    }
                } else if (evt.getEventType() == LowLevelNotification.NOTIFICATION) {
                }
            }
        }, false);

        // BACK pops the history; the map, notification and user menus reload and move to their
        // pane only when it is not already current; NOVO_EQUIPAMENTO and ABOUT only open dialogs.
        EventHandler<HeaderEvent> headerEventHandler = JavaFXUtil.createEventHandler(new EventHandler<HeaderEvent>() {
            @Override
            public void handle(HeaderEvent event) {
                Pane destination = null;
                if (event.getEventType().equals(HeaderEvent.BACK)) {
                    // Relies on the back button being enabled only while openedPanes has entries:
                    // pushContent enables it and popContent disables it when the history empties.
                    popContent();
                } else if (event.getEventType().equals(HeaderEvent.MAPA)) {
                    try {
                        if (currentPane != fxMap) {
                            fxMapController.setModel(NHSController.getAllNobreakGroups());
                            destination = fxMap;
                        }
                    } catch (NHSDatabaseException e) {
                        logger.debug(NHSController.getFormattedExceptionMessage(e));
                    }
                } else if (event.getEventType().equals(HeaderEvent.NOTIFICACAO)) {
                    if (currentPane != fxNotificationConfig) {
                        // Loads the current e-mail and SMS configurations from their DAOs into the
                        // notification screen.
                        fxNotificationConfigController.setModel(
                        		EmailConfigurationDAO.getConfiguration(),
                        		SMSConfigurationDAO.getConfiguration());
                        destination = fxNotificationConfig;
                    }
                } else if (event.getEventType().equals(HeaderEvent.USUARIO)) {
                    if (currentPane != fxUserConfig) {
                        fxUserConfigController.setModel(NHSController.findAll(NHSUser.class, "id"));
                        destination = fxUserConfig;
                    }
                } else if (event.getEventType().equals(HeaderEvent.NOVO_EQUIPAMENTO)) {
                    // Reuses the CREATE branch of the nobreak handler by firing the event from
                    // fxContent; the null equipment is never read in that branch.
                    fxContent.fireEvent(new NobreakEvent(NobreakEvent.CREATE, null));
                }else if (event.getEventType().equals(HeaderEvent.ABOUT)) {   
                	IModalDialog aboutDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogAbout.fxml", "/styles/javafx.css");
                	aboutDialog.showDialog(true);                 	                    
                }

                if (destination != null) {
                    moveToContent(destination);
                }
            }
        }, false);

        // Shows a generic info dialog with the message carried by a SHOW_INFO_DIALOG event.
        EventHandler<DialogInfoEvent> dialogInfoHandler = JavaFXUtil.createEventHandler(new EventHandler<DialogInfoEvent>() {

            @Override
            public void handle(DialogInfoEvent event) {
                if (event.getEventType().equals(DialogInfoEvent.SHOW_INFO_DIALOG)) {
                    IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                    DialogInfoController controller = (DialogInfoController) dialog.getController();
                    controller.setMessage(event.getMessage());
                    dialog.showDialog(true);
                }
            }
        }, false);

        // When the manager reports its web engine is not OK, every change of the map pane's
        // visibility is forwarded to showBrowser, so whatever it shows follows the map pane.
        if (!getManager().isWebEngineOk()) {
            fxMap.visibleProperty().addListener(new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    getManager().showBrowser(newValue.booleanValue());
                }
            });
        }

        // Handlers sit on the root pane, so they receive these event types from any descendant
        // during bubbling; handlers shared by several types branch on getEventType.
        fxApplication.addEventHandler(LoginEvent.USER_LOGGED_IN, loginEventHandler);
        fxApplication.addEventHandler(LoginEvent.USER_LOGGED_OUT, loginEventHandler);

        fxApplication.addEventHandler(LowLevelNotification.NOTIFICATION, lowLevelNotificationEventHandler);
        fxApplication.addEventHandler(LowLevelNotification.ERROR, lowLevelNotificationEventHandler);

        fxApplication.addEventHandler(HeaderEvent.MAPA, headerEventHandler);
        fxApplication.addEventHandler(HeaderEvent.BACK, headerEventHandler);
        fxApplication.addEventHandler(HeaderEvent.NOTIFICACAO, headerEventHandler);
        fxApplication.addEventHandler(HeaderEvent.USUARIO, headerEventHandler);
        fxApplication.addEventHandler(HeaderEvent.NOVO_EQUIPAMENTO, headerEventHandler);
        fxApplication.addEventHandler(HeaderEvent.ABOUT, headerEventHandler);

        fxApplication.addEventHandler(GroupEvent.EDIT, groupEventHandler);
        fxApplication.addEventHandler(NobreakEvent.EDIT, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.EVENTS, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.CREATE, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.SHOW_GRAPH, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.SHOW_LOG, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.SHOW_EVENT_LOG, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.SHOW_COMPUTER_CONFIGURATIONS, nobreakEventHandler);
        fxApplication.addEventHandler(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG, nobreakEventHandler);


        fxApplication.addEventHandler(NobreakListEvent.ADD, nobreakListEventHandler);
        fxApplication.addEventHandler(NobreakListEvent.UPDATE, nobreakListEventHandler);
        fxApplication.addEventHandler(NobreakListEvent.REMOVE, nobreakListEventHandler);

        fxApplication.addEventHandler(UserListEvent.ADD, userListEventHandler);
        fxApplication.addEventHandler(UserListEvent.UPDATE, userListEventHandler);
        fxApplication.addEventHandler(UserListEvent.REMOVE, userListEventHandler);

        fxApplication.addEventHandler(GroupEvent.CREATE, groupEventHandler);

        fxApplication.addEventHandler(DialogInfoEvent.SHOW_INFO_DIALOG, dialogInfoHandler);
    }

    /**
     * Loads Map.fxml, keeps its root and controller, and adds the root to fxContent so it is
     * stacked with the other content panes; it must run before anything touches fxMap or
     * fxMapController.
     */
    private void loadFxMap() throws IOException {
        FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/map/views/Map.fxml");
        fxMap = loader.load();
        fxMapController = loader.getController();
        fxContent.getChildren().add(fxMap);
    }

    /**
     * Header and content area are visible only while a user is logged in.
     */
    private void showOrHideHeader() {
        NHSUser logged = getManager().getLoggedUser();
        fxHeader.setVisible(logged != null);
        fxContent.setVisible(logged != null);
    }

    /**
     * Hides every known pane, including the map and login panes, so that showContent leaves
     * exactly one of them visible.
     */
    private void hideAllPanes() {
        showOrHideHeader();
        fxNobreakGraphs.setVisible(false);
        fxLogin.setVisible(false);
        fxMap.setVisible(false);
        fxNotificationConfig.setVisible(false);
        fxUserConfig.setVisible(false);
        fxNobreakGroup.setVisible(false);
        fxNobreakDetails.setVisible(false);
        fxNobreakEvents.setVisible(false);
        fxNobreakShowLog.setVisible(false);
        fxEventLog.setVisible(false);
        fxComputerConfig.setVisible(false);
    }

    /**
     * Order matters: everything is hidden, role restrictions are applied, and only then is the
     * pane raised, shown and recorded as current.
     */
    private void showContent(Pane pane) {
        hideAllPanes();
        checkUserRole();
        pane.toFront();
        pane.setVisible(true);
        currentPane = pane;
    }

    // clears the navigation history before showing the pane
    private void moveToContent(Pane pane) {
        synchronized (openedPanes) {
            openedPanes.clear();
        }
        fxHeaderController.setBackButton(false);
        showContent(pane);
    }

    /**
     * Records the pane being left. Example: from the map, EDIT group pushes fxMap; EDIT nobreak
     * pushes fxNobreakGroup; BACK pops fxNobreakGroup with one entry left, so the back button
     * stays on; a second BACK pops fxMap, the size drops to 0 and the button is turned off.
     */
    private void pushContent(Pane pane) {
        synchronized (openedPanes) {
            openedPanes.push(currentPane);
        }
        fxHeaderController.setBackButton(true);
        showContent(pane);
    }

    /**
     * Going back discards the pane being left; nothing is pushed, so there is no forward history.
     */
    private void popContent() {
        Pane previous;
        synchronized (currentPane) {
            previous = openedPanes.pop();
            if (openedPanes.size() == 0) fxHeaderController.setBackButton(false);
        }
        showContent(previous);
    }

    /**
     * With no logged user nothing changes. Otherwise, nodes styled "readonly" are editable only
     * for READWRITE, and nodes styled "disabled" are disabled only for READONLY; any other role
     * gives non-editable but enabled controls. The lookup covers the whole window, hidden panes
     * included.
     */
    private void checkUserRole() {
        NHSUser loggedIn = getManager().getLoggedUser();
        if (loggedIn != null) {
            EnumUserRole loggedUserRole = loggedIn.getUserRole();
            for (Node n : fxApplication.lookupAll(".readonly")) {
                if (n instanceof ComboBoxBase<?>) {
                    ((ComboBoxBase<?>) n).setEditable(loggedUserRole == EnumUserRole.READWRITE);
                } else if (n instanceof ListView<?>) {
                    ((ListView<?>) n).setEditable(loggedUserRole == EnumUserRole.READWRITE);
                } else if (n instanceof TableView<?>) {
                    ((TableView<?>) n).setEditable(loggedUserRole == EnumUserRole.READWRITE);
                } else if (n instanceof TextInputControl) {
                    ((TextInputControl) n).setEditable(loggedUserRole == EnumUserRole.READWRITE);
                } else if (n instanceof TreeView) {
                    ((TreeView<?>) n).setEditable(loggedUserRole == EnumUserRole.READWRITE);
                }
            }
            for (Node n : fxApplication.lookupAll(".disabled")) {
                n.setDisable(loggedUserRole == EnumUserRole.READONLY);
            }
        }
    }

    /**
     * Disables nodes styled "emailDisabled" when no EmailConfiguration exists and nodes styled
     * "smsDisabled" when no SMSConfiguration exists; if either query fails, both flags stay false
     * and all such nodes are disabled.
     */
    private void checkNotificationConfig() {
        boolean hasEmailConfigs = false;
        boolean hasSMSConfigs = false;
        try {
        	List<EmailConfiguration> emailConfigs = NHSController.findAll(EmailConfiguration.class);
        	List<SMSConfiguration> smsConfigs = NHSController.findAll(SMSConfiguration.class);
        	hasEmailConfigs = emailConfigs.size() != 0;
        	hasSMSConfigs = smsConfigs.size() != 0;
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        for (Node n : fxApplication.lookupAll(".emailDisabled")) {
            n.setDisable(!hasEmailConfigs);
        }
        for (Node n : fxApplication.lookupAll(".smsDisabled")) {
            n.setDisable(!hasSMSConfigs);
        }
	}

	/**
	 * Logs the message with the exception, which may be null as in onCancelled, then shows the
	 * same message in a modal info dialog.
	 */
	private void displayError(String message, Exception e) {
		logger.error(message, e);
		IModalDialog dialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/common/views/DialogInfo.fxml", "/styles/javafx.css");
		dialog.setMessage(message);
		dialog.showDialog(true);
	}
    
	@Override
    public void onDatabaseConnectionChanged(boolean isOffline) {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                if (isOffline) {
                    showDatabaseOfflineDialog();
                } else {
                    dismissDatabaseOfflineDialog();
                }
            }
        });

    }

    /**
     * Repeated offline reports while the dialog is open do nothing, since the field is already
     * set.
     */
    private void showDatabaseOfflineDialog() {
        if (dialogDatabaseOffline == null) {
            dialogDatabaseOffline = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/common/views/DialogDatabaseOffline.fxml", "/styles/javafx.css");
            dialogDatabaseOffline.showDialog(true);
        }
    }

    /**
     * Clearing the field lets a later offline report build a new dialog.
     */
    private void dismissDatabaseOfflineDialog() {
        if (dialogDatabaseOffline != null) {
            dialogDatabaseOffline.closeDialog();
            dialogDatabaseOffline = null;
        }
    }
    
    /**
     * true shows the progress dialog with showDialog(false); false closes it and drops the
     * instance, so the next true builds a fresh one.
     */
    private void shouldShowProgress(boolean value) {
        if (loading == null)
            loading = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
        
        if (value)
            loading.showDialog(false);
        else if(loading != null) {
            loading.closeDialog();
            loading = null;
        }
    }

}
