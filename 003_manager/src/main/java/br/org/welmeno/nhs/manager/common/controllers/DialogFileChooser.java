package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Controller class for DialogFileChoose.fxml. It's responsible to show a
 * dialog to input data.
 * This dialog is already configured to be used as a file chooser.
 */
public class DialogFileChooser implements Initializable
{

	@FXML
	private Label fxDialogTitle;
	
	@FXML
	private Label fxDialogSubTitle;
	
	@FXML
	private TextField fxInputText;
	
	@FXML
	private Button fxBtnOk;
	
	@FXML
	private Button fxBtnCancel;
	
	@FXML
	private Button fxBtnBrowse;
	
	private File file;
	private String filename;
	private String fileExtension;
	private String fileChooserTitle;
	/**
	 * Any value other than DIALOG_FILE_CHOOSER_SAVE behaves as open.
	 */
	private int dialogType = DialogFileChooser.DIALOG_FILE_CHOOSER_OPEN;

	public static final int DIALOG_FILE_CHOOSER_OPEN = 0;

	public static final int DIALOG_FILE_CHOOSER_SAVE = 1;
	
	/**
	 * Initialises the controller class.
	 */
	public void initialize(URL url, ResourceBundle rb)
	{

		this.fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				handleCancel(event);

			}
		}));

		this.fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				handleOk(event);

			}
		}));

		this.fxBtnBrowse.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				handleBrowse(event);

			}
		}));
		// The path field is read-only; the path can only be set through Browse.
		this.fxInputText.setDisable(true);
	}
	
	public void handleCancel(ActionEvent event)
	{
		// Invoke modal dialog close
		Node source = (Node)event.getSource(); 
		source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL));
	}
	
	public void handleOk(ActionEvent event)
	{
		// Invoke modal dialog close
		Node source = (Node)event.getSource();
		// OK closes only after a file was picked through Browse; setFile alone does not set
		// filename, so OK would still show the no-file dialog.
		if(this.filename !=null)
		{
			source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
		}else
		{
			//the user clicked "Ok" without select any file
			IModalDialog errorDialog = ModalDialogFactory.getInstance().build(
	                "/br/org/welmeno/nhs/manager/common/views/DialogFileChooserNoFileSelected.fxml",
	                "/styles/javafx.css");
			errorDialog.showDialog(true);
		}
		

	}

	public void handleBrowse(ActionEvent event)
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(this.fileChooserTitle);
		
		// Extensions are ';'-separated and a '*' is prepended to each, e.g. ".csv;.txt" gives
		// filters "*.csv" and "*.txt". An empty extension yields the single pattern "*".
		String[] extensions = this.getFileExtension().split(";");
		
		for(int i = 0; i < extensions.length;i++)
			extensions[i] = "*"+extensions[i];
		
		for(String extension :  extensions)
		{
			String description = String.format("Arquivos (%s)", extension);
			ExtensionFilter extFilter = new ExtensionFilter(description,
	                extension);
			fileChooser.getExtensionFilters().add(extFilter);
		}
		
		if(extensions.length > 1)
		{
			ExtensionFilter extFilter = new ExtensionFilter("Todos", extensions);
			fileChooser.getExtensionFilters().add(0, extFilter);
		}
				 
		//Open dialog depending on its configuration.
		File chosen;
		if(this.dialogType == DialogFileChooser.DIALOG_FILE_CHOOSER_SAVE)
			chosen = fileChooser.showSaveDialog(this.fxDialogTitle.getScene().getWindow());
		else 
			chosen = fileChooser.showOpenDialog(this.fxDialogTitle.getScene().getWindow());
			
		// A cancelled chooser returns null and leaves the previous selection intact.
		if(chosen != null)
		{
			this.file = chosen;
			this.filename = this.file.getAbsolutePath();
			// For save, file is rebuilt from its absolute path, so later writes use an absolute
			// location.
			if(this.dialogType == DialogFileChooser.DIALOG_FILE_CHOOSER_SAVE)
				this.file = new File(this.filename);
				
			this.fxInputText.setText(this.filename);
		}
	}
	
	/**
	 * Sets the dialog title.
	 * @param title
	 */
	public void setDialogTitle(String title)
	{
		if(title != null)
		{
			this.fxDialogTitle.setText(title);
		}
	}
	
	/**
	 * Sets the dialog subtitle.
	 * @param subTitle
	 */
	public void setDialogSubTitle(String subTitle)
	{
		if(subTitle != null)
		{
			this.fxDialogSubTitle.setText(subTitle);
		}
	}
	
	/**
	 * Get the absolute path of the selected file
	 * @return
	 */
	public String getFilename()
	{
		return this.filename;
	}

	/**
	 * Get the file selected in this dialog.
	 * @return
	 * 		a File object that has the file selected in dialog.
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * Set the file.
	 * @param file
	 * 		the file to be set.
	 */
	public void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * Get the file extension.
	 * @return
	 * 		a string that has the file extension.
	 */
	public String getFileExtension()
	{
		// Never returns null, so handleBrowse can split it without a check.
		return fileExtension!=null?fileExtension:"";
	}

	/**
	 * Set the file extension.
	 * @param fileExtension
	 * 		the file extension to be set.
	 */
	public void setFileExtension(String fileExtension)
	{
		// A null argument is ignored and the previous extension kept.
		if(fileExtension != null)
			this.fileExtension = fileExtension;
	}
	
	/*
	 * Getters & Setters
	 */
	/**
	 * @return the fileChooserTitle
	 */
	public String getFileChooserTitle()
	{
		return fileChooserTitle!=null?fileChooserTitle:"";
	}

	/**
	 * @param fileChooserTitle the fileChooserTitle to set
	 */
	public void setFileChooserTitle(String fileChooserTitle)
	{
		this.fileChooserTitle = fileChooserTitle;
	}

	public int getDialogType()
	{
		return this.dialogType;
	}

	public void setDialogType(int dialogType)
	{
		this.dialogType = dialogType;
	}
}
