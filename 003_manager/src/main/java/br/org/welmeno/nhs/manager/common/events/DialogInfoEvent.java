/*
 * Event that carries the message for an information dialog under the SHOW_INFO_DIALOG type.
 * getMessage returns an empty string in place of null, so handlers need no null check.
 */
package br.org.welmeno.nhs.manager.common.events;

import javafx.event.Event;
import javafx.event.EventType;

public class DialogInfoEvent extends Event {

    private static final long serialVersionUID = 6351689544328072886L;
    public static final EventType<DialogInfoEvent> SHOW_INFO_DIALOG = new EventType<>(ANY, "SHOW_INFO_DIALOG");
    private String message;

    public DialogInfoEvent(EventType<DialogInfoEvent> et, String message) {
        super(et);
        this.message = message;
    }

    public String getMessage() {
        return message != null ? message : "";
    }
}
