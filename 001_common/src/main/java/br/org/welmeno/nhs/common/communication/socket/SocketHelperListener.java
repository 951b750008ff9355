/*
 * Callbacks SocketHelper invokes on failures and on each incoming request line.
 */
package br.org.welmeno.nhs.common.communication.socket;

public interface SocketHelperListener {
	
	public void onError(SocketHelperException e);
	
	public void onRequisitionReceived(SocketHelper socketHelper, SocketRequisition requisition);
}
