/*
 * Keeps a text control in upper case by writing the uppercased new value back into the same
 * control.
 */
package br.org.welmeno.nhs.manager.common.events;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextInputControl;

/**
 * Change listener for a <code>TextInputControl</code> that converts its text
 * to upper case.
 *
 */
public final class TextUppercaseListener implements ChangeListener<String> {

    private TextInputControl input;

    public TextUppercaseListener(TextInputControl input) {
        this.input = input;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable,
            String oldValue, String newValue) {

        // The write-back fires this listener once more with text that is already upper case, and
        // that call changes nothing.
        input.setText((newValue).toUpperCase());
    }
    
    

    
}
