/*
 * Event with a single CLOSE type that carries the user's answer. ModalDialogJFX handles it on its
 * stage by storing the answer and closing, and showDialog then reports whether that answer was OK.
 */
package br.org.welmeno.nhs.manager.common.events;

import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;

import javafx.event.Event;
import javafx.event.EventType;

public class ModalDialogEvent extends Event {

    private static final long serialVersionUID = -7546623967590934343L;
    public static final EventType<ModalDialogEvent> CLOSE = new EventType<>(ANY, "CLOSE");
    private final EnumDialogAnswer answer;

    public ModalDialogEvent(EventType<ModalDialogEvent> et, EnumDialogAnswer answer) {
        super(et);
        this.answer = answer;
    }

    /**
     * @return the answer
     */
    public EnumDialogAnswer getAnswer() {
        return answer;
    }

}
