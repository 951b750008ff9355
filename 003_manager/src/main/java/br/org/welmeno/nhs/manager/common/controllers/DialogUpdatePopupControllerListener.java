package br.org.welmeno.nhs.manager.common.controllers;

/**
 * Interface usada para executar a atualização
 *
 */
public interface DialogUpdatePopupControllerListener {
	/** Alerta sobre a execução de uma atualizacão. */
	void onUpdateRequested();
}
