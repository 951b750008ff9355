/*
 * Launches an external command with Runtime.exec and starts two ProcessStreamReader threads, one
 * for the child's standard output and one for its error stream, both echoing to System.out. stop()
 * ends and joins both readers, then closes the child's input, destroys the child and waits for it.
 * It nulls each field, so repeated calls do nothing. waitFor waits for a natural exit and then
 * calls stop.
 */
package br.org.welmeno.nhs.common.util;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessWrapper {

    private static Logger logger = LoggerFactory.getLogger(ProcessWrapper.class);

    private Process process = null;
    private ProcessStreamReader inReader = null;
    private ProcessStreamReader errReader = null;

    /**
     * Any Throwable from exec or from starting a thread is logged and cleaned up through stop(),
     * and the method returns false. exec(String, ...) splits the command on whitespace.
     */
    public boolean run(String command, File workingDir) {
        boolean result = true;
        try {
            Runtime rt = Runtime.getRuntime();
            this.process = rt.exec(command, null, workingDir);
            this.inReader = new ProcessStreamReader(this.process.getInputStream());
            this.inReader.start();
            this.errReader = new ProcessStreamReader(this.process.getErrorStream());
            this.errReader.start();
        } catch (Throwable t) {
            logger.error("Erro ao executar processo: " + command, t);
            stop();
            result = false;
        }
        return result;
    }

    public boolean run(File file, File workingDir) {
        return run(file.getPath(), workingDir);
    }

    public void stop() {
        if (this.inReader != null) {
            this.inReader.end();
            try {
                // Interrupts during the join or the wait are swallowed, so stop goes on to release
                // the process.
                this.inReader.join();
            } catch (InterruptedException e) {
            }
            this.inReader = null;
        }
        if (this.errReader != null) {
            this.errReader.end();
            try {
                this.errReader.join();
            } catch (InterruptedException e) {
            }
            this.errReader = null;
        }
        if (this.process != null) {
            try {
                this.process.getOutputStream().close();
            } catch (IOException e) {
            }
            this.process.destroy();
            try {
                this.process.waitFor();
            } catch (InterruptedException e) {
            }
            this.process = null;
        }
    }

    /**
     * Only valid after a successful run. Once the child has exited, stop() ends the readers, which
     * cannot see the end of its streams; the process field is then null.
     */
    public int waitFor() throws InterruptedException {
        int exitValue = this.process.waitFor();
        stop();
        return exitValue;
    }
}
