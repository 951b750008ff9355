/*
 * JavaFX event that reports a Nobreak being added to, removed from or updated in a list, and
 * carries both the unit and the NobreakGroup it concerns. Its three subtypes are registered under
 * Event.ANY with NOBREAK_LIST_ names, and the constructor takes the group before the unit.
 */
package br.org.welmeno.nhs.manager.nobreak.events;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;

import javafx.event.Event;
import javafx.event.EventType;

public class NobreakListEvent extends Event {

	private static final long serialVersionUID = 6987596211071018323L;
	
	public static final EventType<NobreakListEvent> ADD = new EventType<>(ANY, "NOBREAK_LIST_ADD");
	public static final EventType<NobreakListEvent> REMOVE = new EventType<>(ANY, "NOBREAK_LIST_REMOVE");
	public static final EventType<NobreakListEvent> UPDATE = new EventType<>(ANY, "NOBREAK_LIST_UPDATE");
	
	private Nobreak nobreak;
	private final NobreakGroup group;

	public NobreakListEvent(EventType<NobreakListEvent> e, NobreakGroup group, Nobreak nobreak) {
		super(e);
		this.group = group;
		this.nobreak = nobreak;
	}

	public Nobreak getNobreak() {
		return nobreak;
	}
	
	public NobreakGroup getGroup() {
		return group;
	}
}
