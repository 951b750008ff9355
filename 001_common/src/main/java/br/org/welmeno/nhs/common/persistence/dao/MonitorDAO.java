package br.org.welmeno.nhs.common.persistence.dao;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.monitor.Monitor;

import com.avaje.ebean.Ebean;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Lookups of Monitor records bounded by a fixed time limit.
 */
public class MonitorDAO {

    /**
     * Returns null on timeout, on any error or when no monitor matches, so callers cannot tell
     * these cases apart.
     */
    public static Monitor getByHostnamePort(final String hostname, final String port) {
        try {
            // A new executor is made on every call; shut down once the task is in, its thread ends
            // with the query.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            Future<Monitor> future = executor.submit(new Callable<Monitor>() {
                @Override
                public Monitor call() throws Exception {
                    return Ebean.find(Monitor.class)
                            .where()
                            .eq("hostname", hostname)
                            .eq("tcpPort", port)
                            .findUnique();
                }
            });
            executor.shutdown();

            // Waits at most 4000 ms; after that the query may still be running on the executor
            // thread.
            return future.get(NHSController.MIN_DB_OPERATION_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // falha ou tempo esgotado na consulta: retorna null
        }

        return null;
    }

}
