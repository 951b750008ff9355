/*
 * Controller for the application header: each header button is wired to a handler that fires a
 * HeaderEvent or LoginEvent from the clicked node, so handlers higher in the scene graph can
 * react. A listener on the menu toggle group keeps one menu item selected at all times.
 * setBackButton switches the map toggle between back and map modes, changing both its label and
 * the event it fires, and setModel shows the user's name. The setters use FXML-injected controls,
 * so they must be called after the FXML has been loaded.
 */
package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.user.events.LoginEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * Controller para o cabeçalho da aplicação.
 *
 */
public class HeaderController implements Initializable {

    /**
     * Set only by setModel and returned unchanged by getModel; the header itself reads it only to
     * show the name.
     */
    private NHSUser model;

    /**
     * Read on every map-toggle click; the default false makes the toggle fire MAPA until
     * setBackButton(true) is called.
     */
    private boolean backButton;

    @FXML
    private Label fxUsername;

    @FXML
    private ToggleGroup menuGroup;

    @FXML
    private ToggleButton fxToggleButtonMap;

    @FXML
    private ToggleButton fxBtnNotification;

    @FXML
    private ToggleButton fxBtnUser;

    @FXML
    private Button fxNewEquipment;

    @FXML
    private Button fxBtnAbout;

    @FXML
    private Button fxBtnLogout;

    @Override
    public void initialize(URL fxmlFileLocation,
            ResourceBundle resources) {
        // Checked only when the JVM runs with assertions enabled (-ea).
        assert fxUsername != null : "fx:id=\"fxUsername\" was not injected: check your FXML file 'Header.fxml'.";

        /** Garante que sempre haja um item selecionado. */
        menuGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> ov,
                                Toggle toggle, Toggle new_toggle) {
                // Clicking the already selected toggle deselects it, giving a null new value;
                // reselecting the previous toggle undoes that, e.g. clicking MAPA twice leaves
                // MAPA selected.
                if (new_toggle == null) {
                    toggle.setSelected(true);
                }
            }
        });

        initHandlers();
    }

    /**
     * Inicializa os handlers.
     */
    private void initHandlers(){
        // Each button delegates to a public handle method, so the same event can also be fired by
        // calling that method directly.
        fxToggleButtonMap.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	handleHeaderMapa(event);
            }
        }, false));
        
        fxBtnNotification.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	handleHeaderNotificacao(event);
            }
        }, false));
        
        fxBtnUser.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	handleHeaderUsuario(event);
            }
        }, false));

        fxNewEquipment.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleHeaderNovoEquipamento(event);
            }
        }, false));

        fxBtnAbout.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	handleHeaderAbout(event);
            }
        }, false));

        // Logout fires a LoginEvent instead of a HeaderEvent, carrying no user (null).
        fxBtnLogout.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
            	handleHeaderLogout(event);
            }
        }, false));
    }

    /**
     * Fires a {@link HeaderEvent#ABOUT} event.
     *
     */
    public void handleHeaderAbout(ActionEvent event) {
    	((Node)event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.ABOUT));
    }

    /**
     *
     * Fires a {@link LoginEvent#USER_LOGGED_OUT} event.
     */
    public void handleHeaderLogout(ActionEvent event) {
    	((Node)event.getSource()).fireEvent(new LoginEvent(LoginEvent.USER_LOGGED_OUT, null));
    }

    /**
     *
     * Fires a {@link HeaderEvent#BACK} event if the back button is active,
     * otherwise a {@link HeaderEvent#MAPA} event.
     */
    public void handleHeaderMapa(ActionEvent event) {
    	((Node)event.getSource()).fireEvent(new HeaderEvent(
    			backButton ? HeaderEvent.BACK : HeaderEvent.MAPA));
		
    }
    /**
     *
     * Fires a {@link HeaderEvent#NOTIFICACAO} event.
     */
	public void handleHeaderNotificacao(ActionEvent event) {
    	((Node)event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.NOTIFICACAO));
    }

	/**
     *
     * Fires a {@link HeaderEvent#NOVO_EQUIPAMENTO} event.
     */
    public void handleHeaderNovoEquipamento(ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.NOVO_EQUIPAMENTO));
    }
    
    /**
     *
     * Fires a {@link HeaderEvent#USUARIO} event.
     */
    public void handleHeaderUsuario(ActionEvent event) {
    	((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.USUARIO));
    }
    
    /**
     * 
     * Indicates to the HeaderController that the back
     * button should be active
     * 
     * @param backButton whether or not to show back button
     * if false, it will show the MAPA button
     */
    public void setBackButton(boolean backButton){
    	// Stored before the label changes so the next click of the map toggle fires the event that
    	// matches its text.
    	this.backButton = backButton;
    	if(backButton){
    		// With the flag set, the same toggle fires HeaderEvent.BACK instead of MAPA.
    		fxToggleButtonMap.setText("VOLTAR");
    	}else{
    		fxToggleButtonMap.setText("MAPA");
    	}
    }

    public NHSUser getModel() {
        return model;
    }

    public void setModel(NHSUser model) {
        this.model = model;
        // A null name clears the label rather than keeping the previous user's name; the model
        // itself must not be null.
        if(model.getName() != null){
            fxUsername.setText(model.getName());
        }else{
            fxUsername.setText("");
        }
    }
    
    /** Indica que o menu esta' sendo visualizado no mapa. */
    public void setActiveHomeMenu(){
    	// Selecting through the group gives the selection listener a non-null toggle, so it does
    	// not restore the previous one.
    	menuGroup.selectToggle(fxToggleButtonMap);
    }
}
