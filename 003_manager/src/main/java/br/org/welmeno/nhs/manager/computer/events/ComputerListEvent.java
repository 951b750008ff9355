package br.org.welmeno.nhs.manager.computer.events;

import br.org.welmeno.nhs.common.domain.computer.Computer;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Evento para alterar a lista de computadores cadastrados.
 *
 * @see Event
 */
public class ComputerListEvent extends Event {

    private static final long serialVersionUID = 6987596211071018323L;

    /**
     * Evento de adicionar computador.
     */
    public final static EventType<ComputerListEvent> ADD = new EventType<>(ANY, "COMPUTER_LIST_ADD");

    /**
     * Evento de deletar computador.
     */
    public final static EventType<ComputerListEvent> REMOVE = new EventType<>(ANY, "COMPUTER_LIST_REMOVE");

    /**
     * Evento de atualizar computador.
     */
    public final static EventType<ComputerListEvent> UPDATE = new EventType<>(ANY, "COMPUTER_LIST_UPDATE");

    /**
     *  Evento de testar computador.
     */
    public final static EventType<ComputerListEvent> TEST = new EventType<>(ANY, "TEST");

    private Computer model;


    /**
     * The model may be null; listeners read it through getModel to know which computer changed.
     */
    public ComputerListEvent(EventType<ComputerListEvent> e, Computer model) {
        super(e);
        this.model = model;
    }

    public Computer getModel() {
        return model;
    }
}
