package br.org.welmeno.nhs.manager.common.events;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextInputControl;

/**
 * Change listener for a <code>TextInputControl</code> intended to apply a mask on it.
 * The mask must be composed of two parts:
 * <ul>
 * <li>fixed </li>
 * <li>variable part composed of one character that triggers whether a number should be allowed or skipped by the listener.</li>
 * </ul>
 * Example:
 * <code>(##) ####-####</code>
 * <p>
 * Use the method <code>applyMask</code> to see a typical implementation of this mask.
 *
 */
public final class TextMaskListener implements ChangeListener<String> {

    private String mask;
    private TextInputControl input;

    public TextMaskListener(TextInputControl input, String mask) {
        this.input = input;
        this.mask = mask;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable,
            String oldValue, String newValue) {

        // Setting formatted text fires this listener again; it stops once the text already matches
        // the mask.
        String formattedValue = applyMask(newValue, mask);

        if (!formattedValue.equals(newValue)) {
            input.setText(formattedValue);

            // Caret is moved after the pending text change completes, keeping it at the end.
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    input.end();
                }
            });
        }
    }

    /**
     * This method examine both source and mask technologies in order to obey the mask and typify the
     * source string. 
     * @param source The string to be formated
     * @param mask A mask composed of fix character and variable character.
     * @return The formatted string builded from source<br/>
     * For example:
     * <ul>
     * <li>source: 1234567890</li>
     * <li>mask: (##) ####-####</li>
     * </ul>
     * the output string would be:<br>
     * <code>(12) 3456-7890</code>
     */
    public String applyMask(String source, String mask) {
        char character;
        StringBuilder sb = new StringBuilder();

        // Stops at the end of either string, so trailing fixed mask characters appear only after
        // enough input. Example: "12" with "(##) ####-####" gives "(12".
        for (int sourceIndex = 0, maskIndex = 0; maskIndex < mask.length() && sourceIndex < source.length();) {
            character = mask.charAt(maskIndex);
            char sourceChar = source.charAt(sourceIndex);
            // '.' accepts any character; '#' accepts only a digit and silently drops other
            // characters without advancing the mask.
            if (character == '.') {
                sb.append(sourceChar);
                maskIndex++;
                sourceIndex++;
            } else if (character == '#') {
                if ((sourceChar >= '0') && (sourceChar <= '9')) {
                    sb.append(sourceChar);
                    maskIndex++;
                }
                sourceIndex++;
            } else {
                sb.append(character);
                maskIndex++;
            }

            // nine-digit numbers: move the hyphen one position to the right
            if (mask.equals("(##) ####-#####") && sb.length() == 15) {
                sb.replace(9, 10, sb.substring(10, 11));
                sb.replace(10, 11, "-");
            }
        }
        return sb.toString();
    }
    
    
}
