/*
 * Starts the installed tray jar as a separate process, run from INSTALL_PATH. The process is not
 * waited on, so the installer goes on at once. On Windows it uses javaw, and elsewhere it uses
 * nohup java. Any exception from starting the process is caught and ignored, so a failed launch
 * never stops the panel.
 */
package br.org.welmeno.nhs.installer.action;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;
import com.izforge.izpack.util.OsVersion;

import java.io.File;

/**
 * Implementation of install action to launch java tray.
 */
public class LaunchTrayAction implements PanelAction
{
       
    /**
     * No configuration is read, because the action needs only INSTALL_PATH at run time.
     */
    @Override
    public void initialize(PanelActionConfiguration config)
    {
    }

    @Override
    public void executeAction(InstallData adata, AbstractUIHandler handler)
    {
        String installPath = adata.getVariable("INSTALL_PATH");
        
        if(OsVersion.IS_WINDOWS)
        {
            try
            {
                // javaw runs the jar without opening a console window.
                ProcessBuilder pb = new ProcessBuilder("javaw", "-jar", installPath+File.separatorChar+"nhs-nobreak-manager4.0-tray.jar" );
                // the manager reads manager.properties and its update script from its working directory
                pb.directory(new File(installPath));
                pb.start();
            }
            catch( Exception e){}
        }
        else
        {
            try
            {
                // nohup keeps the tray running when the terminal that started the installer hangs
                // up.
                ProcessBuilder pb = new ProcessBuilder("nohup", "java", "-jar", installPath+File.separatorChar+"nhs-nobreak-manager4.0-tray.jar" );
                pb.directory(new File(installPath));
                // start() returns once the process is created and nothing reads its output.
                pb.start();
            }
            catch( Exception e){}
        }
    }
}
