/*
 * A checked exception whose message describes a required property that is absent.
 */
package br.org.welmeno.nhs.manager.common.util;

public class MissingPropertyException extends Exception {

	private static final long serialVersionUID = 6870991713769246616L;

	public MissingPropertyException(String string) {
		super(string);
	}

}
