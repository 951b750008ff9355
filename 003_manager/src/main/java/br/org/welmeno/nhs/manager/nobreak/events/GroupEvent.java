/*
 * JavaFX event that hands one NobreakGroup to its handlers, with three subtypes of Event.ANY for
 * selecting, editing and creating a group. A handler picks the subtype it listens for, and
 * getGroup returns the group passed to the constructor.
 */
package br.org.welmeno.nhs.manager.nobreak.events;

import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;

import javafx.event.Event;
import javafx.event.EventType;

public class GroupEvent extends Event {

	private static final long serialVersionUID = -3292441013088677168L;
	public static final EventType<GroupEvent> SELECT = new EventType<>(ANY, "SELECT");
    public static final EventType<GroupEvent> EDIT = new EventType<>(ANY, "EDIT");
    public static final EventType<GroupEvent> CREATE = new EventType<>(ANY, "CREATE");
    
    private final NobreakGroup group;

    public GroupEvent(EventType<GroupEvent> et, NobreakGroup group) {
        super(et);
        this.group = group;
    }

    public NobreakGroup getGroup() {
        return group;
    }
	
}
