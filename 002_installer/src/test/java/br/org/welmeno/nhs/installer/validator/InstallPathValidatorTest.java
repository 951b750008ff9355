/*
 * Checks that InstallPathValidator, on Linux, refuses an install path containing a space with a
 * fixed message suggesting an underscored path. It accepts the same path once the space is
 * replaced.
 */
package br.org.welmeno.nhs.installer.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator.Status;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.installer.data.ConsoleInstallData;
import com.izforge.izpack.util.Platforms;

import org.junit.jupiter.api.Test;

/**
 * I3: on Linux the target panel refuses a path with inner spaces and suggests one without.
 */
class InstallPathValidatorTest
{
    @Test
    void pathWithInnerSpacesIsRefusedOnLinux()
    {
        InstallData data = new ConsoleInstallData(new DefaultVariables(), Platforms.LINUX);
        InstallPathValidator validator = new InstallPathValidator();

        // The space sits between path segments, inside the last directory name.
        data.setVariable("INSTALL_PATH", "/opt/NHS Manager");
        assertEquals(Status.ERROR, validator.validateData(data));
        // The error id is the full user-facing text and is compared exactly, including the newline
        // and the suggested /opt/NHS_Manager.
        assertEquals("Por favor, infome um caminho para instalação sem espaço.\nEx: /opt/NHS_Manager", validator.getErrorMessageId());

        // The same validator and data are reused, so OK also shows that no state from the refusal
        // carries over.
        data.setVariable("INSTALL_PATH", "/opt/NHS_Manager");
        assertEquals(Status.OK, validator.validateData(data));
    }
}
