package br.org.welmeno.nhs.manager.common.communication;

/**
 * Exception thrown when a request to the monitor cannot be completed.
 *
 */
public class ProxyCommunicationException extends Exception
{

	/** Default serial version UID. */
	private static final long serialVersionUID = 4391207716205532847L;

	/** Default constructor. */
	public ProxyCommunicationException()
	{
		super();
	}

	/**
	 * Constructor which takes a message as argument.
	 * @param message
	 */
	public ProxyCommunicationException(String message)
	{
		// Only a message is kept; a cause can be added with initCause.
		super(message);
	}
}
