/*
 * Lists the two answers a dialog can end with: OK or CANCEL.
 */
package br.org.welmeno.nhs.manager.common.models;

public enum EnumDialogAnswer {
	OK, CANCEL;
}
