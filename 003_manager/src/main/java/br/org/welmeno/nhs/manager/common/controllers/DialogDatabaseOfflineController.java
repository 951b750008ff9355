/*
 * Handles the database-offline dialog's exit button. Pressing it stops the nobreak-group refresh
 * controller and the runnable coordinator, shuts down the default Ebean server, then exits the
 * JavaFX toolkit and the JVM. On Linux this shutdown runs inside an NHSTask, while other platforms
 * run it directly in the click handler.
 */
package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.EbeanServer;
import com.sun.javafx.application.PlatformImpl;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;

/**
 * Controller class for 'Database offline' dialog
 */
public class DialogDatabaseOfflineController implements Initializable
{

	@FXML
	private Button fxBtnExit;
	
	@FXML
	private ProgressIndicator fxProgress;
	
	/**
	 * Initialises the controller class.
	 */
	public void initialize(URL url, ResourceBundle rb)
	{
		this.fxBtnExit.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				//On Linux the exit process runs in a background task.
				if (Environment.isLinux())
				{
					new NHSTask()
					{
						@Override
						protected Void call() throws Exception
						{
							DialogDatabaseOfflineController.this.handleBtnExit();
							return null;
						}

						@Override
						public void onCancelled(String message)
						{
							//nothing to do here.
						}
					}.execute();
				} else
				{
					DialogDatabaseOfflineController.this.handleBtnExit();
				}
			}
		}));
	}
	
	/**
	 * Handle the  exit process. 
	 */
	private void handleBtnExit()
	{

		// Workers are asked to stop before the database server closes, then the toolkit exits.
		// System.exit(0) ends the JVM even if the requested shutdowns have not finished.
		RefreshNobreakGroupController.requestShutdown();
		RunnableCoordinator.getInstance().requestShutdown();
		
			
		// Passing null to Ebean.getServer selects the default server.
		EbeanServer es = Ebean.getServer(null);
		es.shutdown(false, false);
			
		// Clean and exit JavaFX
		PlatformImpl.tkExit();
		Platform.exit();
		System.exit(0);
	
	
	}
}
