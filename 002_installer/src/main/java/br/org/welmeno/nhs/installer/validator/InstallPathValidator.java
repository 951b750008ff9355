/*
 * Blocks install paths with spaces on Linux and lets every path through on other systems. On Linux
 * a null INSTALL_PATH also fails. The error text offers the same path with underscores in place of
 * spaces.
 */
package br.org.welmeno.nhs.installer.validator;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator;
import com.izforge.izpack.util.OsVersion;

/**
 * Validador de caminho de instalação, no Linux não aceita caminho com espaços.
 */
public class InstallPathValidator implements DataValidator
{
    /**
     * Set only by validateData on Linux, and read by getErrorMessage, so the message must be built
     * after a failed validation.
     */
    private String currentInstallPath;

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
        msg.append("Por favor, infome um caminho para instalação sem espaço.");
        msg.append("\n");
        msg.append("Ex: ");
        // For example, "/opt/my app" is suggested as "/opt/my_app".
        msg.append(currentInstallPath.replace(' ', '_'));
        return msg.toString();
    }

    //CHECKSTYLE:ON

    @Override
    public Status validateData(InstallData data)
    {

        if (OsVersion.IS_LINUX)
        {
            currentInstallPath = data.getVariable("INSTALL_PATH");
            // Because of trim, spaces only at either end are accepted, so "/opt/app " passes while
            // "/opt/my app" fails.
            if (currentInstallPath != null && currentInstallPath.trim().indexOf(' ') == -1)
            {
                return Status.OK;
            }

            return Status.ERROR;
        }

        return Status.OK;
    }

}
