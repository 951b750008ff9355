/*
 * Builds the default install directory from three install variables and stores it for the target
 * panel in two forms. The form under TargetPanel.dir.unix has every space replaced by an
 * underscore.
 */
package br.org.welmeno.nhs.installer.action;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;
import com.izforge.izpack.util.OsVersion;

import java.io.File;

/**
 * Computes the default install directory for the target panel.
 */
public class UpdateInstallPathAction implements PanelAction
{

    @Override
    public void initialize(PanelActionConfiguration configuration)
    {
    }

    @Override
    public void executeAction(InstallData idata, AbstractUIHandler handler)
    {
        String appDefaultRoot = idata.getVariable("APPLICATIONS_DEFAULT_ROOT");
        String appName = idata.getVariable("APP_NAME");
        String appVersion = idata.getVariable("APP_VER");
        
        StringBuilder appInstallDir = new StringBuilder();
        
        // canWrite is false for a directory that does not exist, so such a root falls through to
        // the else branch.
        if(new File(appDefaultRoot).canWrite())
        {
            
            // The root is appended as is, with no separator added.
            appInstallDir.append(appDefaultRoot);
            appInstallDir.append("NHS" + File.separatorChar + "NHS Nobreak Manager " + appVersion + File.separatorChar);
            appInstallDir.append(appName);
        }
        else
        {
            // On other systems the builder stays empty when the root is not writable, so both
            // variables are set to "".
            if(OsVersion.IS_WINDOWS)
            {
                appInstallDir.append(idata.getVariable("USER_HOME") + File.separatorChar);
                appInstallDir.append("NHS" + File.separatorChar + "NHS Nobreak Manager " + appVersion + File.separatorChar);
                appInstallDir.append(appName);
            }
            
        }
        idata.setVariable("TargetPanel.dir.windows", appInstallDir.toString());
        // For example, with root "/opt/", APP_VER "4.0" and APP_NAME "X", this gives
        // "/opt/NHS/NHS_Nobreak_Manager_4.0/X".
        idata.setVariable("TargetPanel.dir.unix", appInstallDir.toString().replace(' ', '_'));
    }

}
