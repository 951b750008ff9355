/*
 * Shows the input energy, output energy and battery records of one Nobreak in three paginated
 * lists built by NobreakPaginatedLog, and supplies LogController with the log duration and the CSV
 * export data. The constructor builds the three logs with their sort orders, initialize places
 * their pagination controls and wires the buttons, and setModel must then run to load the Nobreak
 * into each log. The model field used throughout comes from LogController. While the anchor pane
 * is visible, the controller listens to RefreshNobreakGroupController and, when told its Nobreak
 * was removed, clears the model and returns to the map screen.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.PaginatedResult;
import br.org.welmeno.nhs.manager.battery.controls.BatteryLineControl;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.LogController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controllers.NobreakPaginatedLog;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.energy.controls.InputEnergyLineControl;
import br.org.welmeno.nhs.manager.energy.controls.OutputEnergyLineControl;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controla a tela com as informações dos eventos de um nobreak.
 */
public class NobreakShowLogController extends LogController implements RefreshNobreakListener {
    
    private static Logger logger = LoggerFactory.getLogger(NobreakShowLogController.class);
    
    @FXML
    private AnchorPane fxNobreakShowLogAnchor;
    
    @FXML
    private VBox fxInputPaginationContainer;
    
    @FXML
    private VBox fxOutputPaginationContainer;
    
    @FXML
    private VBox fxBatteryPaginationContainer;
    
    @FXML
    private ProgressIndicator fxLoading;
    
    @FXML
    private Button fxLogConfig;
    
    @FXML
    private Button fxExportCSV;
    
    private NobreakPaginatedLog<InputEnergy, InputEnergyLineControl> inputLog;
    
    private NobreakPaginatedLog<OutputEnergy, OutputEnergyLineControl> outputLog;
    
    private NobreakPaginatedLog<BatteryInformation, BatteryLineControl> batteryLog;
    
    /**
     * Critério para ordenação dos eventos relacionados aos links de energia (entrada/saida).
     */
    private static final String ENERGY_ORDER_BY = "lastUpdate desc, phaseNumber asc";
    
    /**
     * Critério para ordenação dos eventos relacionados às baterias.
     */
    private static final String BATTERY_ORDER_BY = "lastUpdate desc";
    
    /**
     * inicializa o <code>NobreakShowLogController.</code>
     */
    public NobreakShowLogController() {
        super();
        // The logs are built in the constructor so they already exist when FXML calls initialize
        // and their pagination controls are added; the two energy logs share one sort order, and
        // all three receive this controller.
        inputLog = new NobreakPaginatedLog<InputEnergy, InputEnergyLineControl>(InputEnergy.class, InputEnergyLineControl.class,
                ENERGY_ORDER_BY, this);
        outputLog = new NobreakPaginatedLog<OutputEnergy, OutputEnergyLineControl>(OutputEnergy.class, OutputEnergyLineControl.class,
                ENERGY_ORDER_BY, this);
        batteryLog = new NobreakPaginatedLog<BatteryInformation, BatteryLineControl>(BatteryInformation.class,
                BatteryLineControl.class, BATTERY_ORDER_BY, this);
    }
    
    @Override
    public void initialize(URL url, ResourceBundle bundle) {
        // Each container receives exactly one pagination control, in the same input, output and
        // battery order used everywhere else.
        fxInputPaginationContainer.getChildren().add(inputLog.getPagination());
        fxOutputPaginationContainer.getChildren().add(outputLog.getPagination());
        fxBatteryPaginationContainer.getChildren().add(batteryLog.getPagination());
        
        fxLogConfig.setOnAction(JavaFXUtil.<ActionEvent>createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                {
                    handleLogConfig(event);
                }
            }
        }));
        
        fxExportCSV.setOnAction(JavaFXUtil.<ActionEvent>createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                {
                    handleExportCSV(event);
                }
            }
        }));
        
        // Same visibility-based registration as the group view, but through the single-nobreak
        // listener methods.
        fxNobreakShowLogAnchor.visibleProperty().addListener(new ChangeListener<Boolean>() {
            
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo, Boolean valorNovo) {
                {
                    if (valorNovo) {
                        RefreshNobreakGroupController.addRefreshNobreakListener(NobreakShowLogController.this);
                        
                    } else {
                        RefreshNobreakGroupController.removeListener(NobreakShowLogController.this);
                    }
                }
            }
        });
    }
    
    @Override
    public void setModel(Nobreak model) throws NHSDatabaseException {
        // salva o nobreak original
        this.model = model;
        
        // Inicializa os campos da tabela
        inputLog.initialize(model);
        // All three logs receive the same Nobreak; if one initialize call throws, the later ones
        // and the button update are skipped.
        outputLog.initialize(model);
        batteryLog.initialize(model);
        
        /*
         * se o usuario que está logado no sistema for somente leitura, desabilita a alteração da duraçao de registro do log.
         */
        NHSUser loggedIn = MainController.getManager().getLoggedUser();
        EnumUserRole loggedUserRole = loggedIn.getUserRole();
        // Only READONLY disables the log-duration button; every other role leaves it enabled.
        fxLogConfig.setDisable(loggedUserRole == EnumUserRole.READONLY);
    }
    
    @Override
    protected void setProgressVisibility(final boolean isVisible) {
        // Visibility is changed through Platform.runLater, so callers on background threads never
        // touch the indicator directly.
        Platform.runLater(new Runnable() {
            
            @Override
            public void run() {
                fxLoading.setVisible(isVisible);
            }
        });
    }
    
    @Override
    protected int getLogDuration() {
        // Needs model to be set, which setModel does and removed undoes.
        return model.getLogRecordDuration();
    }
    
    @Override
    protected void setLogDuration(int duration) {
        model.setLogDuration(duration);
        
    }
    
    /*
     * Create a HashSet with data for csv export.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected Set<ToExport<? extends CsvExportable>> createCsvExportData() {
        
        // A HashSet has no iteration order, so the three exports are not guaranteed to come out in
        // the order they are added.
        Set<ToExport<? extends CsvExportable>> s = new HashSet<ToExport<? extends CsvExportable>>();
        
        // Each query selects records whose nobreak property equals model, limited to
        // CSV_EXPORT_PAGE_SIZE and sorted the same way as the on-screen lists.
        PaginatedResult<InputEnergy> inputs = NHSController.findPageOrderBy(InputEnergy.class, "nobreak", model, CSV_EXPORT_PAGE_SIZE,
                ENERGY_ORDER_BY);
        
        PaginatedResult<OutputEnergy> outputs = NHSController.findPageOrderBy(OutputEnergy.class, "nobreak", model,
                CSV_EXPORT_PAGE_SIZE, ENERGY_ORDER_BY);
        
        PaginatedResult<BatteryInformation> batteries = NHSController.findPageOrderBy(BatteryInformation.class, "nobreak", model,
                CSV_EXPORT_PAGE_SIZE, BATTERY_ORDER_BY);
        
        // The raw ToExport, allowed by the suppressed warnings, lets each typed PaginatedResult go
        // into the shared set; the second argument labels each export.
        s.add(new ToExport(inputs, "entrada_energia"));
        s.add(new ToExport(outputs, "saída_energia"));
        s.add(new ToExport(batteries, "baterias"));
        return s;
    }
    
    @Override
    public void added(Nobreak nobreak) {
    }
    
    @Override
    public void removed(final Nobreak nobreakRemoved) {
        // Null notifications are ignored; otherwise the work is moved to the JavaFX thread.
        if (nobreakRemoved != null) {
            Platform.runLater(new Runnable() {
                
                @Override
                public void run() {
                    // The logged id comes from the removed Nobreak itself, since model is cleared
                    // right after.
                    logger.warn(String.format("Nobreak (%d) inexistente.", nobreakRemoved.getId()));
                    
                    // limpar o nobreak para a exportação da tela
                    model = null;
                    // retorna para o mapa
                    fxNobreakShowLogAnchor.fireEvent(new HeaderEvent(HeaderEvent.MAPA));
                    // The dialog is built and shown only after MAPA is fired, so it appears once
                    // the view has left this log screen.
                    IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                    ((DialogInfoController) dialog.getController()).setMessage("Nobreak removido por outro usuário.");
                    dialog.showDialog(true);
                }
            });
            
        }
    }
    
    @Override
    public void updated(Nobreak nobreak) {
    }
    
    @Override
    public Nobreak current() {
        // Returns null after removed has run.
        return model;
    }
}
