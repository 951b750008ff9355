/*
 * Holds shared Portuguese error messages and shows any text in the info dialog. The factory builds
 * the DIALOG_INFO view, its controller receives the message, and then the dialog is shown.
 */
package br.org.welmeno.nhs.manager.common.util;

import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;

public class DialogUtil{

	public static final String DATABASE_CONCURRENCY_MESSAGE = "Erro de concorrência ao salvar informação no banco de dados. Tente novamente.";
	public static final String NOBREAK_CONNECTION_ERROR_MESSAGE = "Erro de conexão com o equipamento.";
	public static final String CONFIG_PARAMETERS_ERROR = "Erro inesperado ao configurar parâmetros do equipamento.";

	public static void showInfoDialog(String message){		
	    // The cast on the next line relies on the DIALOG_INFO view being driven by a
	    // DialogInfoController. Any other controller type would throw ClassCastException.
	    IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
	    ((DialogInfoController)dialog.getController()).setMessage(message);
	    dialog.showDialog(true);
	}

}
