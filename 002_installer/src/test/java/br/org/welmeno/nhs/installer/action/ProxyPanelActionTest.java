/*
 * Sets use.proxy and all four proxy variables, then runs ProxyPanelAction. With "no", each of the
 * four must be blanked to the empty string. With "yes", the typed host and password must stay as
 * entered.
 */
package br.org.welmeno.nhs.installer.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.core.data.DefaultVariables;
import com.izforge.izpack.installer.data.ConsoleInstallData;
import com.izforge.izpack.util.Platforms;

import org.junit.jupiter.api.Test;

/**
 * I6: the proxy settings typed on the proxy panel are cleared only when no proxy is used.
 */
class ProxyPanelActionTest
{
    /**
     * Each call builds fresh install data, so the "no" and "yes" cases share no variables.
     */
    private static InstallData afterProxyPanel(String useProxy)
    {
        InstallData data = new ConsoleInstallData(new DefaultVariables(), Platforms.LINUX);
        data.setVariable("use.proxy", useProxy);
        data.setVariable("PROXY_HOST", "proxy.local");
        data.setVariable("PROXY_PORT", "3128");
        data.setVariable("PROXY_USER", "joe");
        data.setVariable("PROXY_PASSWORD", "secret");
        new ProxyPanelAction().executeAction(data, null);
        return data;
    }

    @Test
    void noClearsTheProxyAndYesKeepsIt()
    {
        InstallData no = afterProxyPanel("no");
        for (String name : new String[] {"PROXY_HOST", "PROXY_PORT", "PROXY_USER", "PROXY_PASSWORD"})
        {
            // The variable name is the assertion message, so a failure shows which field was not
            // cleared.
            assertEquals("", no.getVariable(name), name);
        }
        InstallData yes = afterProxyPanel("yes");
        assertEquals("proxy.local", yes.getVariable("PROXY_HOST"));
        assertEquals("secret", yes.getVariable("PROXY_PASSWORD"));
    }
}
