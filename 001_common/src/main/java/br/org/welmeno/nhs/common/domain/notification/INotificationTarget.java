package br.org.welmeno.nhs.common.domain.notification;

/**
 * Interface que possui referência para uma entidade que será verificada por
 * eventos.
 */
public interface INotificationTarget {

	/**
	 * Text that identifies the monitored entity.
	 */
	public String getDescription();
}
