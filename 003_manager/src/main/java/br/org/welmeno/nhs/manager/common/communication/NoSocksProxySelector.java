package br.org.welmeno.nhs.manager.common.communication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Essa classe implementa um proxy selector especial quando o programa e executado via proxy.
 * Apenas URIs http/https usam os proxies HTTP cadastrados; as demais conexoes sao feitas sem proxy.
 *
 */
public class NoSocksProxySelector extends ProxySelector {
    /**
     * These proxies are returned in the order they were added. Entries are removed when a
     * connection through them fails.
     */
    private List<Proxy> httpProxies = new ArrayList<Proxy>();
    /**
     * This is a fixed-size list and must never be changed.
     */
    private List<Proxy> noProxy = Arrays.asList(Proxy.NO_PROXY);
    private static Logger logger = LoggerFactory.getLogger(NoSocksProxySelector.class);

    public synchronized void addHttpProxy(final String host, final int port) {
        // The address is resolved when the proxy is added.
        SocketAddress address = new InetSocketAddress(host, port);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
        httpProxies.add(proxy);
    }

    @Override
    public synchronized List<Proxy> select(final URI uri) {
        logger.trace("URI: {}", uri);
        String scheme = uri.getScheme();
        if (!httpProxies.isEmpty() && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            logger.trace("Proxy HTTP selecionado");
            // A copy is returned, so a connectFailed while the caller walks the list leaves that
            // walk intact.
            return new ArrayList<Proxy>(httpProxies);
        } else {
            return noProxy;
        }
    }

    @Override
    public synchronized void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
        logger.error("Erro conectando usando proxy. URI: " + uri + ". SocketAddress: " + sa, ioe);
        for (Iterator<Proxy> it = httpProxies.iterator(); it.hasNext();) {
            Proxy proxy = it.next();
            // Every proxy whose address equals the failed one is dropped. Once the list is empty,
            // HTTP also goes direct.
            if (sa.equals(proxy.address())) {
                logger.info("Removendo proxy: " + sa);
                it.remove();
            }
        }
    }

}
