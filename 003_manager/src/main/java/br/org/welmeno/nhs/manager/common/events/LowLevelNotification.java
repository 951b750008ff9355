/*
 * Event carrying a title and a body text, typed as either a notification or an error. One handler
 * can receive both kinds and tell them apart by type.
 */
package br.org.welmeno.nhs.manager.common.events;

import javafx.event.Event;
import javafx.event.EventType;

public class LowLevelNotification extends Event {

    private static final long serialVersionUID = -6230058924880473393L;
    
    /**
     * JavaFX refuses two subtypes of one parent with the same name, hence the LL_ prefix.
     */
    public static final EventType<LowLevelNotification> NOTIFICATION = new EventType<>(ANY, "LL_NOTIFICATION");
    public static final EventType<LowLevelNotification> ERROR = new EventType<>(ANY, "LL_ERROR");

    private String title;
    private String body;


    public LowLevelNotification(EventType<LowLevelNotification> et, String title, String body) {
        super(et);
        this.title = title;
        this.body = body;
    }


    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

}
