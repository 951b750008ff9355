/*
 * Builds a runnable jar in a temporary install directory whose main class, the nested Tray,
 * creates a marker file in its own working directory. The test then runs LaunchTrayAction with
 * INSTALL_PATH set to that directory. It waits for the marker under the install directory. It
 * therefore passes only if the action starts nhs-nobreak-manager4.0-tray.jar with the install
 * directory as the working directory.
 */
package br.org.welmeno.nhs.installer.action;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.installer.data.ConsoleInstallData;
import com.izforge.izpack.util.Platforms;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * I7: the finish panel starts the installed tray jar, in the install directory where its
 * manager.properties is.
 */
class LaunchTrayActionTest
{
    /** Main class of the jar installed by the test: marks its working directory. */
    public static class Tray
    {
        public static void main(String[] args) throws Exception
        {
            // A relative path resolves against the launched JVM's working directory, so finding
            // the marker in installPath shows where the process ran; createFile throws if the
            // marker already exists.
            Files.createFile(Paths.get("tray-started"));
        }
    }

    @Test
    void startsTheInstalledJarInTheInstallDirectory(@TempDir Path installPath) throws Exception
    {
        // The class's binary name becomes a jar entry path, so a nested name such as
        // ...action.LaunchTrayActionTest$Tray turns into
        // ...action/LaunchTrayActionTest$Tray.class, keeping the dollar sign.
        String entry = Tray.class.getName().replace('.', '/') + ".class";
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Tray.class.getName());
        // The jar gets the file name the action is expected to start, and its manifest's
        // Main-Class makes it runnable with java -jar.
        try (OutputStream out = Files.newOutputStream(installPath.resolve("nhs-nobreak-manager4.0-tray.jar"));
             JarOutputStream jar = new JarOutputStream(out, manifest);
             InputStream in = Tray.class.getClassLoader().getResourceAsStream(entry))
        {
            jar.putNextEntry(new JarEntry(entry));
            byte[] buffer = new byte[8192];
            // Copies the compiled Tray class in 8 KiB chunks; read returns -1 at the end of the
            // stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;)
            {
                jar.write(buffer, 0, n);
            }
        }

        InstallData data = new ConsoleInstallData(new DefaultVariables(), Platforms.LINUX);
        data.setVariable("INSTALL_PATH", installPath.toString());
        new LaunchTrayAction().executeAction(data, null);

        Path started = installPath.resolve("tray-started");
        // The launch is asynchronous, so the test polls up to 100 times at 100 ms, about 10
        // seconds, before failing.
        for (int i = 0; i < 100 && !Files.exists(started); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(started), "tray jar not started in " + installPath);
    }
}
