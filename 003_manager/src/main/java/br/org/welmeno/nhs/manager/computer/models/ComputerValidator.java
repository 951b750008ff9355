/*
 * Checks edited computer data and writes it into the model only when every check passes. Otherwise
 * nothing is written, and one ComputerValidationException flags each failed check. For EXECSCRIPT
 * the script file is read fully, so its text is stored alongside the path.
 */
package br.org.welmeno.nhs.manager.computer.models;

import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.computer.EnumSO;
import br.org.welmeno.nhs.common.domain.computer.EnumShutdownAction;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ComputerValidator {

    public static void validate(Computer model, EnumSO newSO, String newHostname, EnumShutdownAction newShutdownAction, String newScriptPath) throws ComputerValidationException {

        ComputerValidationException ex = new ComputerValidationException();

        /* teste de hostname */
        boolean failed = false;
        // A hostname failure is recorded but does not stop the script check.
        boolean isValidHostname = DataValidator.validateNotNull(newHostname) && DataValidator.validateMaxLength(newHostname);
        if (!isValidHostname){
            ex.setInvalidHostname(true);
            failed = true;
        }

        /* Teste para verificar se o arquivo que contem o script é valido */
        boolean isValidScript = true;
        String script = "";
        // Only EXECSCRIPT reads the file; for other actions the path is stored unchecked and the
        // script text stays empty.
        if (newShutdownAction == EnumShutdownAction.EXECSCRIPT) {
            try {
                FileInputStream fileInputStream = new FileInputStream(newScriptPath);
                InputStreamReader inputReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputReader);
                String linha = "";
                // Every line gets a trailing newline, so lines "a" and "b" yield "a\nb\n", and an
                // empty file yields an empty string.
                while ((linha = bufferedReader.readLine()) != null) {
                    script += linha + "\n";
                }
                bufferedReader.close();
            }
            catch (Exception e){
                isValidScript = false;
            }
        }
        if (!isValidScript){
            ex.setInvalidScript(true);
            failed = true;
        }

        /* tudo ok, hora de salvar ==> */
        if (!failed) {
            model.setHostname(newHostname);
            model.setTypeSO(newSO);
            model.setShutdownAction(newShutdownAction);
            model.setScriptPath(newScriptPath);
            model.setScript(script);
        }

        /* teste falhou ==> dispara exceção */
        else {
            throw ex;
        }
    }
}
