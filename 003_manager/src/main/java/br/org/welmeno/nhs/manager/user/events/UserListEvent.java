/*
 * A JavaFX event that tells ancestors a user was added, removed or updated; the event type says
 * which, and getModel gives the user concerned. The three types are siblings under Event.ANY, so a
 * handler registered for one type does not receive the others.
 */
package br.org.welmeno.nhs.manager.user.events;

import br.org.welmeno.nhs.common.domain.user.NHSUser;

import javafx.event.Event;
import javafx.event.EventType;

public class UserListEvent extends Event{
	
	private static final long serialVersionUID = 6987596211071018323L;
	
	public static final EventType<UserListEvent> ADD = new EventType<UserListEvent>(ANY,"USER_LIST_ADD");
	public static final EventType<UserListEvent> REMOVE = new EventType<UserListEvent>(ANY,"USER_LIST_REMOVE");
	public static final EventType<UserListEvent> UPDATE = new EventType<UserListEvent>(ANY,"USER_LIST_UPDATE");
	
	/**
	 * Set only by the constructor and never reassigned; it is the same object the firing control
	 * holds.
	 */
	private NHSUser model;
	
	public UserListEvent(EventType<UserListEvent> e, NHSUser model) {
		super(e);
		this.model = model;
	}

	public NHSUser getModel() {
		return model;
	}
	
}
