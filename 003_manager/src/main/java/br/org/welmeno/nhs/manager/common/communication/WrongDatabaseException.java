package br.org.welmeno.nhs.manager.common.communication;

/**
 * Exception thrown when it is a tried to connect to a failed database.
 *
 */
public class WrongDatabaseException extends Exception
{

	/** Default serial version UID. */
	private static final long serialVersionUID = -2060552259003820129L;

	/** Default constructor. */
	public WrongDatabaseException() 
	{
		// No message and no cause, so getMessage() returns null for this instance.
		super();
	}

	/**
	 * Constructor which takes a message as argument.
	 * @param message
	 */
	public WrongDatabaseException(String message)
	{
		// The message is kept as the detail message and no cause is recorded; a cause can still be
		// set once via initCause.
		super(message);
	}

	/**
     * Constructs a new exception with the specified cause and a detail
     * message of <tt>(cause==null ? null : cause.toString())</tt> (which
     * typically contains the class and detail message of <tt>cause</tt>).
     * This constructor is useful for exceptions that are little more than
     * wrappers for other throwables (for example, {@link
     * java.security.PrivilegedActionException}).
     *
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
	public WrongDatabaseException(Throwable cause)
	{
		// The detail message is derived from the cause, so a null cause leaves the message null as
		// well.
		super(cause);
	}

	/**
     * Constructs a new exception with the specified detail message and
     * cause.
     *
     * <p>Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message the detail message, saved for later retrieval
     *         by the {@link #getMessage()} method.
     * @param cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
	public WrongDatabaseException(String message, Throwable cause)
	{
		// Both message and cause are kept independently; the cause's text is not merged into the
		// message.
		super(message, cause);
	}

	/**
     * Constructs a new exception with the specified detail message,
     * cause, suppression enabled or disabled, and writable stack
     * trace enabled or disabled.
     *
     * @param  message the detail message.
     * @param cause the cause.  (A {@code null} value is permitted,
     * and indicates that the cause is nonexistent or unknown.)
     * @param enableSuppression whether or not suppression is enabled
     *                          or disabled
     * @param writableStackTrace whether or not the stack trace should
     *                           be writable
     */
	public WrongDatabaseException(String message, Throwable cause, 
			boolean enableSuppression, boolean writableStackTrace)
	{
		// Passing false for writableStackTrace skips filling in the stack trace, which makes the
		// exception cheaper but leaves its trace empty.
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
