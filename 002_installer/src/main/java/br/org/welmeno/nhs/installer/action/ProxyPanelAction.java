/*
 * Clears the proxy settings before later steps read them when the user chose to use no proxy. It
 * does this by blanking the four proxy variables.
 */
package br.org.welmeno.nhs.installer.action;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.PanelActionConfiguration;
import com.izforge.izpack.api.handler.AbstractUIHandler;
import com.izforge.izpack.data.PanelAction;

/**
 * Clears the proxy settings when no proxy is to be used.
 */
public class ProxyPanelAction implements PanelAction
{

    @Override
    public void initialize(PanelActionConfiguration configuration)
    {
    }

    @Override
    public void executeAction(InstallData idata, AbstractUIHandler handler)
    {
        String useProxy = idata.getVariable("use.proxy");
        
        // The comparison is case-sensitive, so a null value, "No" or anything other than "no"
        // leaves the variables as they are.
        if(useProxy != null && useProxy.equals("no"))
        {
            idata.setVariable("PROXY_HOST", "");
            idata.setVariable("PROXY_PORT", "");
            idata.setVariable("PROXY_USER", "");
            idata.setVariable("PROXY_PASSWORD", "");
                    
                    
        }
    }

}
