/*
 * Truncates a text control's content to maxLength whenever the observed string value grows past
 * it. Once registered as a listener, it writes the cut text back through setText on the control it
 * was built with.
 */
package br.org.welmeno.nhs.manager.common.events;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextInputControl;

/**
 * Change listener for a <code>TextInputControl</code> that cuts its text
 * to a maximum length.
 *
 */
public final class TextLengthListener implements ChangeListener<String> {

    private TextInputControl input;
    private int maxLength;

    public TextLengthListener(TextInputControl input, int maxLength) {
        this.input = input;
        this.maxLength = maxLength;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable,
            String oldValue, String newValue) {

        // Example: with maxLength 5, pasting "abcdefg" sets "abcde". That setText fires changed
        // again with at most 5 characters, so it stops after one step; a null value is ignored.
        if (newValue != null && newValue.length() > maxLength) {
            input.setText(newValue.substring(0, maxLength));
        }
    }
}
