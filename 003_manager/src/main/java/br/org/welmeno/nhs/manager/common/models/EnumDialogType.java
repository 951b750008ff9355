/*
 * Maps each kind of dialog to the classpath path of its FXML view, which callers read through
 * getDialogPath.
 */
package br.org.welmeno.nhs.manager.common.models;

public enum EnumDialogType {
	
	DIALOG_INFO("/br/org/welmeno/nhs/manager/common/views/DialogInfoWithHeader.fxml"),
	DIALOG_FILE_CHOOSER("/br/org/welmeno/nhs/manager/common/views/DialogFileChooser.fxml"),
	DIALOG_LOG_CONFIG("/br/org/welmeno/nhs/manager/notification/views/DialogLogConfig.fxml");
	
	/**
	 * An absolute resource path, starting with a slash, fixed for each constant.
	 */
	private String dialogPath;
	
	private EnumDialogType(String dialogPath) {
		this.dialogPath = dialogPath;
	}
	
	public String getDialogPath() {
		return this.dialogPath;
	}

}
