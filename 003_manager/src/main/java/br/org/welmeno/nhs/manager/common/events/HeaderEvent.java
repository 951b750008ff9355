/*
 * Event types for header actions: back, map, notifications, user, new equipment and about. Each is
 * a direct subtype of Event.ANY and the event carries no data, so handlers tell the actions apart
 * only by type.
 */
package br.org.welmeno.nhs.manager.common.events;

import javafx.event.Event;
import javafx.event.EventType;

public class HeaderEvent extends Event {

    private static final long serialVersionUID = 6351689544328072886L;
    public static final EventType<HeaderEvent> BACK = new EventType<>(ANY, "BACK");
    public static final EventType<HeaderEvent> MAPA = new EventType<>(ANY, "MAPA");
    public static final EventType<HeaderEvent> NOTIFICACAO = new EventType<>(ANY, "NOTIFICACAO");
    public static final EventType<HeaderEvent> USUARIO = new EventType<>(ANY, "USUARIO");
    /**
     * Registered under the name EQUIPAMENTO, not under the field's name.
     */
    public static final EventType<HeaderEvent> NOVO_EQUIPAMENTO = new EventType<>(ANY, "EQUIPAMENTO");
    public static final EventType<HeaderEvent> ABOUT = new EventType<>(ANY, "ABOUT");

    public HeaderEvent(EventType<HeaderEvent> et) {
        super(et);
    }    
}
