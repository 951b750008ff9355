/*
 * Carries a Nobreak inside a JavaFX event, so that a handler registered for SHOW_BATTERY can open
 * that unit's battery list.
 */
package br.org.welmeno.nhs.manager.battery.events;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import javafx.event.Event;
import javafx.event.EventType;

/**
 *
 * Evento para exibir a lista de baterias de um nobreak.
 *
 */

public class BatteryListEvent extends Event {

    private static final long serialVersionUID = 9034304963410735268L;

    private Nobreak nobreak;

    /**
     * It is a subtype of Event.ANY, so handlers registered for ANY also receive it.
     */
    public static final EventType<BatteryListEvent> SHOW_BATTERY = new EventType<>(ANY, "SHOW_BATTERY");

    public BatteryListEvent(final EventType<? extends Event> eventType, final Nobreak nobreak) {
        super(eventType);
        this.nobreak = nobreak;
    }

    public Nobreak getNobreak() {
        return this.nobreak;
    }
}
