/*
 * Event telling a parent node which notification target a row asked to delete; DELETE is a subtype
 * of Event.ANY, so handlers registered for ANY receive it too.
 */
package br.org.welmeno.nhs.manager.notification.events;

import br.org.welmeno.nhs.common.domain.notification.INotificationTarget;

import javafx.event.Event;
import javafx.event.EventType;

public class NotificationTargetEvent extends Event {

	private static final long serialVersionUID = -4272731995166857490L;

	public static final EventType<NotificationTargetEvent> DELETE = new EventType<NotificationTargetEvent>(
			ANY, "NOTIFICATION_TARGET_DELETE");

	private final INotificationTarget model;

	public NotificationTargetEvent(EventType<NotificationTargetEvent> et, INotificationTarget model) {
		super(et);
		this.model = model;
	}

	public INotificationTarget getModel() {
		return model;
	}
}
