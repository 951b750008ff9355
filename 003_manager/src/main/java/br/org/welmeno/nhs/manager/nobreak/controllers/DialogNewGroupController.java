/*
 * Controller for a dialog that takes a new nobreak group name: validate() hands the typed text to
 * NobreakGroupValidator and keeps the returned group for getGroup(), or shows a message matching
 * the exception's flag. setMaxLenght adds a text listener that reverts any edit over the limit.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.manager.common.controllers.DialogInputController;
import br.org.welmeno.nhs.manager.nobreak.models.NobreakGroupValidationException;
import br.org.welmeno.nhs.manager.nobreak.models.NobreakGroupValidator;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class DialogNewGroupController extends DialogInputController {
    private NobreakGroup group;

    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
        super.initialize(fxmlFileLocation, resources);
    }

    @Override
    protected boolean validate() {
        boolean ret = false;
        try {
            // The group field is only assigned on success, so a failed attempt leaves the previous
            // value in place.
            group = NobreakGroupValidator.validate(fxInputText.getText());
            ret = true;
        } catch (NobreakGroupValidationException e) {
            // If the exception sets neither flag, the label keeps its earlier text but is still
            // made visible.
            if (e.isInvalidName()) {
                fxErrorMsg.setText("NOME INVÁLIDO");
            } else if (e.isNameInUse()) {
                fxErrorMsg.setText("NOME JÁ CADASTRADO");
            }
            fxErrorMsg.setVisible(true);
        }
        return ret;
    }

    /**
     * Each call adds one more listener. For example, with a limit of 3, typing "abcd" fires the
     * listener with newValue "abcd", which is reverted to "abc".
     */
    public void setMaxLenght(final int maxLenght) {
        fxInputText.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if (newValue.length() > maxLenght) {
                        fxInputText.setText(oldValue);
                    }
                } catch (Exception e) {
                    fxInputText.setText(oldValue);
                }
            }
        });
    }

    /**
     * Returns null until validate() has succeeded at least once.
     */
    public NobreakGroup getGroup() {
        return group;
    }
}
