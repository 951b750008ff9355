/*
 * Drives the JavaFX view of one nobreak group, keeping one NobreakLineControl per Nobreak in a map
 * that matches the children of the VBox, plus labels counting online and alerting units. setModel
 * loads a group, handleSearch narrows the list through NobreakDAO, and refreshModel reruns
 * whichever of the two was used last; all three end in fillReadOnlyData, which discards the old
 * line controls and builds new ones. While the anchor pane is visible, the controller is
 * registered with RefreshNobreakGroupController, and its updated and removed callbacks reach the
 * screen through Platform.runLater.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.NobreakDAO;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupListener;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakLineControl;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * This class controls the group view.
 * This class is also a model controller listener
 */
public class NobreakGroupController implements Initializable, RefreshNobreakGroupListener {

    /**
     * Group being shown, replaced by setModel or by a fresh copy in refreshModel; it is null until
     * setModel runs, so handleSearch and updateCounters need setModel first.
     */
    private NobreakGroup model;

    /**
     * One line control per Nobreak, kept in step with the children of fxVBoxNobreaks; lookups rely
     * on Nobreak's equals and hashCode.
     */
    private Map<Nobreak, NobreakLineControl> mapping;

    /**
     * Scratch counts reset to zero by every updateCounters call; only NORMAL and NOT_OK are ever
     * incremented.
     */
    private Map<EnumNobreakStatus, Integer> statusMapping;

    /**
     * Trimmed text of the last search; an empty string means no filter and makes refreshModel
     * reload the whole group instead of repeating the search.
     */
    private String lastSearchterm;

    @FXML
    private VBox fxVBoxNobreaks;

    @FXML
    private Label fxGroupName;

    @FXML
    private Label fxNobreakTotalCount;

    @FXML
    private Label fxOnlineCount;

    @FXML
    private Label fxAlertCount;

    @FXML
    private TextField fxSearch;

    @FXML
    private Button fxBtnSearch;

    @FXML
    private Button fxBtnDeleteGroup;

    @FXML
    private AnchorPane fxAnchorPane;

    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {

        assert fxVBoxNobreaks != null : "fxVBoxNobreaks was not injected";
        assert fxGroupName != null : "fxGroupName was not injected";
        assert fxNobreakTotalCount != null : "fxNobreakTotalCount was not injected";
        assert fxOnlineCount != null : "fxOnlineCount was not injected";
        assert fxAlertCount != null : "fxAlertCount was not injected";
        assert fxSearch != null : "fxSearch was not injected";

        // The maps are created here rather than at construction, so the public methods must not
        // run before FXML has called initialize.
        this.mapping = new ConcurrentHashMap<Nobreak, NobreakLineControl>();
        this.statusMapping = new ConcurrentHashMap<EnumNobreakStatus, Integer>();
        this.lastSearchterm = "";

        // Registration follows visibility, so a hidden group view receives no refresh callbacks.
        fxAnchorPane.visibleProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo, Boolean valorNovo) {
                if (valorNovo) {
                    RefreshNobreakGroupController.addRefreshNobreakGroupListener(NobreakGroupController.this);
                } else {
                    RefreshNobreakGroupController.removeGroupListener(NobreakGroupController.this);
                }
            }
        });

        fxBtnSearch.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleSearch(event);
            }
        }));

        fxBtnDeleteGroup.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleDeleteGroup(event);
            }
        }));
    }

    public void handleSearch(ActionEvent event) {
        // The term is stored before querying so that a later refreshModel repeats the same search.
        lastSearchterm = fxSearch.getText().trim();
        List<Nobreak> result = NobreakDAO.findInGroupByNameOrSerial(model.getId(), lastSearchterm);
        fillReadOnlyData(result);
    }

    public void handleDeleteGroup(ActionEvent event) {
        // Any role other than READWRITE gets an info dialog and returns before the confirmation is
        // built.
        if (MainController.getManager().getLoggedUser().getUserRole() != EnumUserRole.READWRITE) {
            DialogUtil.showInfoDialog(StringTableUtil.getFormattedMessage(StringTableUtil.ERROR_ONLY_ADM_REMOVE_GROUP));
            return;
        }
        IModalDialog exitDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/user/views/DialogExit.fxml",
                "/styles/javafx.css");
        exitDialog.setMessage("VOCÊ DESEJA EXCLUIR O GRUPO? ISSO EXCLUIRÁ TODOS OS EQUIPAMENTOS DESSE GRUPO.");
        // The group is deleted only when showDialog returns true; otherwise nothing changes.
        if (exitDialog.showDialog(true)) {
            // A database error is only shown in a dialog, and the finally block still fires BACK,
            // so the user leaves this view whether or not the delete succeeded.
            try {
                NHSController.delete(model);
            } catch (NHSDatabaseException e) {
                DialogUtil.showInfoDialog(e.getMessage());
            } finally {
                ((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
            }
        }
    }

    public void removeNobreak(Nobreak nobreak) {
        // A Nobreak with no control throws InvalidParameterException; after removal, refreshModel
        // rebuilds the list from the database or the last search, provided a model is set.
        NobreakLineControl control = mapping.get(nobreak);
        if (control != null) {
            fxVBoxNobreaks.getChildren().remove(control);
            control.removeListener();
            mapping.remove(nobreak);
            refreshModel();
        } else {
            throw new InvalidParameterException(StringTableUtil.getStringByID(StringTableUtil.ERROR_REMOVING_INEXISTENT_NOBREAK));
        }
    }

    public void addNobreak(Nobreak nobreak) {
        // Adding a Nobreak that is already mapped throws, so a list holding the same Nobreak twice
        // by equals would abort fillReadOnlyData partway through.
        NobreakLineControl control = mapping.get(nobreak);
        if (control == null) {
            control = new NobreakLineControl(nobreak, MainController.getManager(), fxAnchorPane);
            fxVBoxNobreaks.getChildren().add(control);
            mapping.put(nobreak, control);
        } else {
            throw new InvalidParameterException(StringTableUtil.getStringByID(StringTableUtil.ERROR_ADDING_EXISTENT_NOBREAK));
        }
    }

    public void updateNobreak(Nobreak nobreak) {
        // Only the existing control receives the new object; the counters are not recomputed here.
        NobreakLineControl control = mapping.get(nobreak);
        if (control != null) {
            control.setModel(nobreak);
        } else {
            throw new InvalidParameterException(StringTableUtil.getStringByID(StringTableUtil.ERROR_UPDATING_INEXISTENT_NOBREAK));
        }
    }

    private void fillReadOnlyData(List<Nobreak> nobreaks) {
        // Children are cleared, listeners detached and the map emptied before re-adding, so
        // addNobreak never meets a stale entry.
        fxVBoxNobreaks.getChildren().clear();
        for (NobreakLineControl control : mapping.values()) {
            control.removeListener();
        }
        mapping.clear();
        for (Nobreak n : nobreaks) {
            addNobreak(n);
        }
        // Counters come from the model's full nobreak list, not the list passed in, so the totals
        // describe the whole group even while search results are shown.
        updateCounters();
    }

    private void refreshModel() {
        // Does nothing until setModel has run.
        if (model != null) {
            List<Nobreak> result = new ArrayList<Nobreak>();
            // With an active search, only the list is re-queried and model is not reloaded, so the
            // counters use the previous group snapshot.
            if (!lastSearchterm.equals("")) {
                result = NobreakDAO.findInGroupByNameOrSerial(model.getId(), lastSearchterm);
            } else {
                // If the group is not found, result stays an empty list and the view is emptied
                // while model keeps the old group.
                NobreakGroup updated = NHSController.getById(NobreakGroup.class, model.getId());
                if (updated != null) {
                    model = updated;
                    result = model.getNobreaks();
                }
            }
            fillReadOnlyData(result);
        }
    }

    /**
     * Clears the search field and lastSearchterm, so a later refreshModel reloads the whole group.
     */
    public void setModel(NobreakGroup model) {
        fxSearch.setText("");
        lastSearchterm = "";
        this.model = model;

        for (NobreakLineControl control : mapping.values()) {
            control.removeListener();
        }
        mapping.clear();
        fxGroupName.setText(model.getName());

        // The group's own list is shown unfiltered, matching the cleared search term.
        fillReadOnlyData(model.getNobreaks());
    }

    public void updateCounters() {
        // Every status is reset first, so counts do not build up across calls.
        for (EnumNobreakStatus status : EnumNobreakStatus.values()) {
            statusMapping.put(status, 0);
        }

        for (Nobreak n : model.getNobreaks()) {
            EnumNobreakStatus status = NobreakStatusHelper.getInstance().getStatus(n);
            // A null status and an INFORMATION priority both count as online, and any other
            // priority counts as an alert; for example, statuses null, INFORMATION and a warning
            // give "2 Online", "1 em Alerta" and "3 Equipamentos".
            if (status == null) {
                statusMapping.put(EnumNobreakStatus.NORMAL, statusMapping.get(EnumNobreakStatus.NORMAL) + 1);
            } else if (status.getPriority() == EnumEventPriority.INFORMATION) {
                statusMapping.put(EnumNobreakStatus.NORMAL, statusMapping.get(EnumNobreakStatus.NORMAL) + 1);
            } else {
                statusMapping.put(EnumNobreakStatus.NOT_OK, statusMapping.get(EnumNobreakStatus.NOT_OK) + 1);
            }
        }

        fxAlertCount.setText(String.format("%d em Alerta", statusMapping.get(EnumNobreakStatus.NOT_OK)));
        fxOnlineCount.setText(String.format("%d Online", statusMapping.get(EnumNobreakStatus.NORMAL)));
        // The total is the sum of the two buckets, so it always equals the size of the model's
        // nobreak list.
        fxNobreakTotalCount.setText(String.format("%d Equipamentos", statusMapping.get(EnumNobreakStatus.NOT_OK) + statusMapping
                .get(EnumNobreakStatus.NORMAL)));
    }

    public NobreakGroup getModel() {
        return model;
    }

    @Override
    public void added(final NobreakGroup group) {
    }

    @Override
    public void removed(NobreakGroup group) {
        // Navigation and the dialog run on the JavaFX thread; BACK is fired first so the info
        // dialog is shown after leaving the group view.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // volta para a tela anterior
                fxAnchorPane.fireEvent(new HeaderEvent(HeaderEvent.BACK));

                IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                ((DialogInfoController) dialog.getController()).setMessage("Grupo removido por outro usuário.");
                dialog.showDialog(true);

            }
        });

    }

    @Override
    public void updated(final NobreakGroup group) {
        // A null group is ignored; otherwise setModel runs on the JavaFX thread and clears any
        // active search.
        if (group != null) {
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    setModel(group);
                }
            });
        }
    }

    @Override
    public void updated(List<NobreakGroup> groups) {
    }

    @Override
    public NobreakGroup current() {
        // Returns the group being shown, or null before setModel.
        return model;
    }

}
