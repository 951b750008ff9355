/*
 * Checks for new versions of the manager and installs them through Updater, reporting each step to
 * a listener as a status code plus a Portuguese message. The public methods wrap their work in a
 * named Runnable and pass it to RunnableCoordinator.executeOnce instead of running it inline. The
 * version-file URL comes from updateSite in manager.properties, or from a built-in default. Its
 * placeholder is replaced with a build name chosen by OS, JDK and architecture.
 */
package br.org.welmeno.nhs.manager.util;

import br.org.welmeno.nhs.common.update.Updater;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;

import java.io.FileInputStream;
import java.util.Properties;

public class ManagerVersionUtil {
	
	/**
	 * This is the running version, which Updater.checkForUpdate compares with the remote version
	 * file.
	 */
	private static final double APP_VERSION = 4.001; 
	private static final String UPDATE_SCRIPT_NAME = "update";
	private static final String UPDATER_FILENAME_PREFIX = "manager";
	private static final String UPDATE_URL = "http://www.vendor.example/arquivos/download/<MANAGER>Version.txt";
	
	private static int checkForUpdateBlocked(ManagerVersionUtilListener listener) {
		listener.reportStatus(Updater.UPDATER_PROGRESS, "Procurando por atualizações.");
		
		Updater updater = new Updater(UPDATER_FILENAME_PREFIX);
        String updateSite = getUpdateURL();
        String url;
        
        // Linux with an older JDK gets the hybrid build for its word size; every other case gets
        // the JavaFX build. Example: Linux, older JDK, 64-bit gives managerHybrid64.
        if (Environment.isLinux() && !Environment.isNewerJDK()) {
        	if (Environment.is64()) {
        		url = updateSite.replaceAll("<MANAGER>", "managerHybrid64");
        	} else {
        		url = updateSite.replaceAll("<MANAGER>", "managerHybrid32");
        	}
        } else {
        	url = updateSite.replaceAll("<MANAGER>", "managerJavaFX");
    	}
        
		int result = updater.checkForUpdate(url, APP_VERSION);

		String message = "";

		// Any code other than YES or NO gets the connection-error text, and the listener receives
		// the raw code in every case.
		switch (result) {
			case Updater.UPDATER_YES:
				message = "Uma nova versão está disponível para Download. Deseja atualizar?";
				break;
			case Updater.UPDATER_NO:
				message = "Não existe nova versão para Download.";
				break;
			default:
				message = "Erro ao pesquisar por nova versão, verifique sua conexão com a internet.";
				break;
		}
		
		listener.reportStatus(result, message);
		
		return result;
	}
	
	private static String getUpdateURL(){
		String result = null;
		
		try {
		    Properties prop = new Properties();
		    try (FileInputStream in = new FileInputStream("manager.properties")) {
		    	prop.load(in);
		    }
		    
		    String proValue = prop.getProperty("updateSite");
		    
		    // updateSite is used as a prefix, with "<MANAGER>Version.txt" appended directly, so
		    // the value has to end with "/" to form a path.
		    result = (proValue != null && !proValue.isEmpty())?
		    		prop.getProperty("updateSite").concat("<MANAGER>Version.txt"):
		    		UPDATE_URL;
		} catch (Exception e) {
		    result = UPDATE_URL;
		}
		 
		return result;
	}
	
	public static void checkForUpdate(final ManagerVersionUtilListener listener) {
		Runnable task = new Runnable() {
			
			// The readable name identifies this task wherever the Runnable is printed.
			public String toString() {
				return "ManagerVersion - checking update";
			}
			
			public void run() {
				checkForUpdateBlocked(listener);
			}
		};
		
		RunnableCoordinator.executeOnce(task);
	}

	public static void update(final ManagerVersionUtilListener listener) {
		Runnable task = new Runnable() {
			
			public String toString() {
				return "ManagerVersion - Atualizando Software";
			}
			
			public void run() {
				// the check that offered this update has already fetched the version file
				Updater updater = new Updater(UPDATER_FILENAME_PREFIX);
				
				// Download of new version
				listener.reportStatus(Updater.UPDATER_PROGRESS, "Fazendo download da nova versão.");
				
				int downloadResult = updater.downloadNewVersion();
				
				if (downloadResult == Updater.UPDATER_YES) {
					listener.reportStatus(Updater.UPDATER_PROGRESS, "Download da nova versão finalizado com sucesso.");
					
					// If the script starts, the thread sleeps 3 seconds and the JVM then exits
					// with code 0. An interrupted sleep is ignored and the exit still happens.
					boolean fileRunning = updater.runUpdateScript(UPDATE_SCRIPT_NAME);
				
					if (fileRunning) {
						listener.reportStatus(Updater.UPDATER_PROGRESS, "Atualização em andamento.");
						
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						
						System.exit(0);
					} else {
						// Download and script failures each report UPDATER_FAILURE with their own
						// message.
						listener.reportStatus(Updater.UPDATER_FAILURE, "Erro durante o processo de atualização.");
					}
				} else {
					listener.reportStatus(Updater.UPDATER_FAILURE, "Erro ao fazer download da nova versão.");
				}
			}
			
		};
		
		RunnableCoordinator.executeOnce(task);
	}
}
