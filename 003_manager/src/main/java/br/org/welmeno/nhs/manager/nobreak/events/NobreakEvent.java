/*
 * JavaFX event that carries one Nobreak to its handlers. Its subtypes of Event.ANY cover
 * selecting, editing, deleting and creating a unit, and requests to open its graph, logs, computer
 * settings or offline dialog. A handler registered for one subtype receives only events of that
 * type.
 */
package br.org.welmeno.nhs.manager.nobreak.events;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import javafx.event.Event;
import javafx.event.EventType;

public class NobreakEvent extends Event {


	private static final long serialVersionUID = -3292441013088677168L;
	/**
	 * Each name must differ from every other type registered under Event.ANY, because JavaFX
	 * throws IllegalArgumentException for a second type with the same name under one parent; the
	 * NOBREAK_ prefix keeps these apart from GroupEvent's SELECT, EDIT and CREATE.
	 */
	public static final EventType<NobreakEvent> SELECT = new EventType<>(ANY, "NOBREAK_SELECT");
    public static final EventType<NobreakEvent> EDIT = new EventType<>(ANY, "NOBREAK_EDIT");
    public static final EventType<NobreakEvent> DELETE = new EventType<>(ANY, "NOBREAK_DELETE");
    public static final EventType<NobreakEvent> EVENTS = new EventType<>(ANY, "EVENTS");
	
    public static final EventType<NobreakEvent> CREATE = new EventType<>(ANY, "NOBREAK_CREATE");
    
    public static final EventType<NobreakEvent> SHOW_GRAPH = new EventType<>(ANY, "SHOW_GRAPH");
    public static final EventType<NobreakEvent> SHOW_LOG = new EventType<>(ANY, "SHOW_LOG");
    public static final EventType<NobreakEvent> SHOW_EVENT_LOG = new EventType<>(ANY, "SHOW_EVENT_LOG");
    public static final EventType<NobreakEvent> SHOW_COMPUTER_CONFIGURATIONS = new EventType<>(ANY, "SHOW_COMPUTER_CONFIGURATIONS");
    public static final EventType<NobreakEvent> SHOW_NOBREAK_OFFLINE_DIALOG = new EventType<>(ANY, "SHOW_NOBREAK_OFFLINE_DIALOG");
    
    private final Nobreak equipment;

    public NobreakEvent(EventType<NobreakEvent> et, Nobreak equipment) {
        super(et);
        this.equipment = equipment;
    }

    public Nobreak getEquipment() {
        return equipment;
    }

}
