/*
 * Event with a single BACK type and no payload. Its name, NAVIGATION_BACK, differs from
 * HeaderEvent's BACK because both types sit directly under Event.ANY.
 */
package br.org.welmeno.nhs.manager.common.events;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Requests backward navigation; separate type from HeaderEvent.BACK.
 */
public class NavigationEvent extends Event {

    private static final long serialVersionUID = -1841859053409377203L;

    public static final EventType<NavigationEvent> BACK = new EventType<>(ANY, "NAVIGATION_BACK");
    
    
    public NavigationEvent(EventType<NavigationEvent> et) {
        super(et);
    }
}
