/*
 * Gives the same JVM check as JavaVerifierError, but only as a warning, so the user may go on. The
 * message differs only in its last sentence, which asks the user to press OK and follow the
 * instructions. The install data is ignored, and the result is the same on every call.
 */
package br.org.welmeno.nhs.installer.validator;

import br.org.welmeno.nhs.installer.util.JavaInfo;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator;

/**
 * Classe para testar se a aplicação está sendo instalada em uma Java VM que não deveria.
 *
 */
public class JavaVerifierWarning implements DataValidator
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
        // These opening lines match the error validator's text word for word.
        msg.append("A aplicação que você está instalando requer uma plataforma Java com versão 1.7 ou maior e distribuição Oracle.\n");
        msg.append("Você está usando a plataforma Java ");
        // The vendor and version are read once from the system properties when JavaInfo loads.
        msg.append(JavaInfo.JAVA_VENDOR);
        msg.append("com versão ");
        msg.append(JavaInfo.JAVA_VERSION);
        msg.append(".\n");
        msg.append("Pressione 'OK', e siga as instruções para instalar a versão requerida.");
        return msg.toString();
    }

    //CHECKSTYLE:ON
    @Override
    public Status validateData(InstallData data)
    {
        // A JVM that fails IS_VALID_JAVA gives WARNING here, where JavaVerifierError gives ERROR.
        return JavaInfo.IS_VALID_JAVA ? Status.OK : Status.WARNING;
    }

}
