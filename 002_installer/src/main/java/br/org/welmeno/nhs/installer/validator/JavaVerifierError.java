/*
 * Stops the install with an error when the running JVM is not accepted by JavaInfo.IS_VALID_JAVA.
 * The message names the JVM vendor and version found. The install data is ignored, and the flag is
 * fixed when JavaInfo loads, so every call gives the same result.
 */
package br.org.welmeno.nhs.installer.validator;

import br.org.welmeno.nhs.installer.util.JavaInfo;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator;

/**
 * Classe para testar se a aplicação está sendo instalada em uma Java VM que não deveria.
 *
 */
public class JavaVerifierError implements DataValidator
{

    //CHECKSTYLE:OFF
    @Override
    public boolean getDefaultAnswer()
    {
        return true;
    }

    @Override
    public String getErrorMessageId()
    {
        return getErrorMessage();
    }

    @Override
    public String getWarningMessageId()
    {
        return getErrorMessage();
    }

    private String getErrorMessage()
    {
        StringBuilder msg = new StringBuilder();
        // The text states the needed vendor and version, then reports the ones actually found.
        msg.append("A aplicação que você está instalando requer uma plataforma Java com versão 1.7 ou maior e distribuição Oracle.\n");
        msg.append("Você está usando a plataforma Java ");
        // JAVA_VENDOR and JAVA_VERSION are "" when their system properties are unset.
        msg.append(JavaInfo.JAVA_VENDOR);
        msg.append("com versão ");
        msg.append(JavaInfo.JAVA_VERSION);
        msg.append(".\n");
        msg.append("Por favor, instale a verão Java Oracle 1.7 ou superior.");
        return msg.toString();
    }

    //CHECKSTYLE:ON
    @Override
    public Status validateData(InstallData data)
    {
        // IS_VALID_JAVA needs an Oracle or Sun vendor and a version string that is not below "1.7"
        // when compared as text, so "1.8.0_66" passes and "1.6.0" fails.
        return JavaInfo.IS_VALID_JAVA ? Status.OK : Status.ERROR;
    }

}
