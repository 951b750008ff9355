/*
 * Carries two independent flags, so a single throw can report both a bad hostname and an
 * unreadable script.
 */
package br.org.welmeno.nhs.manager.computer.models;

public class ComputerValidationException extends Exception {

    private static final long serialVersionUID = -966032500193216819L;

    /**
     * Both flags start false; ComputerValidator sets only the checks that failed.
     */
    private boolean invalidHostname;

    private boolean invalidScript;

    public boolean isInvalidHostname() {
        return invalidHostname;
    }

    public void setInvalidHostname(boolean invalidHostname) {
        this.invalidHostname = invalidHostname;
    }

    public boolean isInvalidScript() {
        return invalidScript;
    }

    public void setInvalidScript(boolean invalidScript) {
        this.invalidScript = invalidScript;
    }

}
