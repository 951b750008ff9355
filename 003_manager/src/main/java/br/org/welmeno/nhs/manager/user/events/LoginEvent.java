/*
 * A JavaFX event that carries the NHSUser who logged in or out, with two event types that are
 * siblings under Event.ANY.
 */
package br.org.welmeno.nhs.manager.user.events;

import br.org.welmeno.nhs.common.domain.user.NHSUser;

import javafx.event.Event;
import javafx.event.EventType;

public class LoginEvent extends Event{

	
	private static final long serialVersionUID = -2748955512177993451L;
	
	public static final EventType<LoginEvent> USER_LOGGED_IN = new EventType<LoginEvent>(ANY,"USER_LOGGED_IN");
	public static final EventType<LoginEvent> USER_LOGGED_OUT = new EventType<LoginEvent>(ANY,"USER_LOGGED_OUT");
	
	/**
	 * Set only by the constructor, which does no null check.
	 */
	private final NHSUser user;
	
	public LoginEvent(EventType<LoginEvent> et, NHSUser user){
		super(et);
		this.user = user;
	}
	
	public NHSUser getUser(){
		return user;
	}
	
}
