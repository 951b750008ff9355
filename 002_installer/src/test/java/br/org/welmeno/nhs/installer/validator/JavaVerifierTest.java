package br.org.welmeno.nhs.installer.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator.Status;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.installer.data.ConsoleInstallData;
import com.izforge.izpack.util.Platforms;

import org.junit.jupiter.api.Test;

/**
 * I1/I2 on the Java running the tests: only an Oracle (or Sun) Java passes; any other is warned on
 * the first panel and stopped before the files are installed.
 */
class JavaVerifierTest
{
    @Test
    void thisJavaIsWarnedFirstAndStoppedBeforeInstall()
    {
        InstallData data = new ConsoleInstallData(new DefaultVariables(), Platforms.LINUX);
        String vendor = System.getProperty("java.vendor");
        // The expected statuses depend on the vendor of the JVM running the tests.
        boolean oracle = vendor.startsWith("Oracle Corporation") || vendor.startsWith("Sun Microsystems Inc.");

        // The warning validator answers WARNING where the error validator answers ERROR for the
        // same Java.
        assertEquals(oracle ? Status.OK : Status.WARNING, new JavaVerifierWarning().validateData(data));
        JavaVerifierError error = new JavaVerifierError();
        assertEquals(oracle ? Status.OK : Status.ERROR, error.validateData(data));
        // Checked whether or not the Java passes: the message always names the running version.
        assertTrue(error.getErrorMessageId().contains(System.getProperty("java.version")));
    }
}
