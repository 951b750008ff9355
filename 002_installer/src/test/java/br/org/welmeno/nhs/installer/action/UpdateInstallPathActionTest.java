/*
 * Runs UpdateInstallPathAction on Linux install data with a chosen applications root and returns
 * the default path the action proposes in TargetPanel.dir.unix.
 */
package br.org.welmeno.nhs.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.installer.data.ConsoleInstallData;
import com.izforge.izpack.util.Platforms;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * I5: the default install path proposed on the target panel (Linux).
 */
class UpdateInstallPathActionTest
{
    private static String defaultPath(String root)
    {
        InstallData data = new ConsoleInstallData(new DefaultVariables(), Platforms.LINUX);
        data.setVariable("APPLICATIONS_DEFAULT_ROOT", root);
        data.setVariable("APP_NAME", "NHS Nobreak Manager");
        data.setVariable("APP_VER", "4.0");
        new UpdateInstallPathAction().executeAction(data, null);
        return data.getVariable("TargetPanel.dir.unix");
    }

    @Test
    void writableRootGetsThePathWithoutSpacesAndAnUnwritableOneNone(@TempDir Path root)
    {
        // Worked case: a root of "/tmp/x/", app name "NHS Nobreak Manager" and version "4.0" give
        // /tmp/x/NHS/NHS_Nobreak_Manager_4.0/NHS_Nobreak_Manager, with spaces turned into
        // underscores and no doubled slash.
        assertEquals(root + "/NHS/NHS_Nobreak_Manager_4.0/NHS_Nobreak_Manager", defaultPath(root + "/"));
        // A root that does not exist cannot be written to, so the proposal is the empty string.
        assertEquals("", defaultPath(root.resolve("missing") + "/"));
    }
}
