package br.org.welmeno.nhs.common.update;

import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.ScriptRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Updater {

	private static final String VERSION_FILE_NAME = "version.txt";
	private static final String UPDATE_FILE_NAME = "update.tmp";
	
	private String fileNamePrefix;
	
	//updater results
	public static final int UPDATER_FAILURE = 0;
	public static final int UPDATER_YES = 1;
	public static final int UPDATER_NO = 2;
	public static final int UPDATER_PROGRESS = 3;
		
	public Updater(String fileName) {
		
		// The file names are appended straight to this prefix with no separator. For example,
		// fileName "app" gives "appversion.txt" and "appupdate.tmp" in the temp directory.
		fileNamePrefix = System.getProperty("java.io.tmpdir") +
				System.getProperty("file.separator") + 
				fileName;
		
	}
	
	/**
	 * <p>
	 * This method checks if there is a newer version available at <b>updateUrl</b>.
	 * </p>
	 * <p>
	 * This method is executed synchronously.
	 * It blocks until it can check for new version.
	 * </p>
	 * 
	 * @param currentVersion the current version of the application
	 * 
	 * @return UPDATER_YES if a newer version is available. <br>	 
	 *         UPDATER_NO if the currentVersion is the newest. <br>
	 *         UPDATER_FAILURE if there is a failure in accessing the updateUrl.
	 */
	public int checkForUpdate(String updateUrl, double currentVersion) {
		
		//run the downloader and check for version
		Downloader downloader = new Downloader(updateUrl, fileNamePrefix + VERSION_FILE_NAME);
		//10-second download timeout
		downloader.setTimeout(10000);
		//let's go
		if (!downloader.prepareDownload()) {
			//failure at calling HTTP
			return UPDATER_FAILURE;
		}
		// downloadFile catches its own exceptions, so success is decided by getDownloadResult
		// below, not by this catch.
		try {
			downloader.downloadFile();						
		} catch (Exception e) {
			//stop the downloader
			downloader.stopDownload();
			return UPDATER_FAILURE;
		}
		
		//at this point the file has been downloaded
		//now we check the downloaded file in order to check for the version
		if (downloader.getDownloadResult() == Downloader.DOWNLOAD_COMPLETE) {
			
			//check version
			return checkVersion(currentVersion);

		} else {
			return UPDATER_FAILURE;
		}		
	}
	
	private int checkVersion(double currentVersion) {
		
		Properties prop = new Properties();
		  
		try (FileInputStream in = new FileInputStream(fileNamePrefix + VERSION_FILE_NAME)) {
			prop.load(in);			
			String version = prop.getProperty("version");					
			// The version is compared as a double. For example, "1.10" parses to 1.1, which is
			// lower than 1.9. A missing "version" key makes parseDouble throw a RuntimeException,
			// which yields UPDATER_FAILURE.
			double availableVersion = Double.parseDouble(version);
		
			if(availableVersion > currentVersion){		
				return UPDATER_YES;				
			} else {
				return UPDATER_NO;
			}
 
		} catch (IOException | RuntimeException ex) {
			return UPDATER_FAILURE;
		}
	}
	
	/**
	 * <p>
	 * This method downloads the newer version
	 * from the URL indicated in version.txt file.
	 * </p>
	 * <p>
	 * This method is executed synchronously.
	 * It blocks until the download is complete.
	 * </p>
	 * 
	 * @return UPDATER_YES if the download succeeded. <br>	 
	 *		   UPDATER_FAILURE if there is a failure in accessing the updateUrl.
	 */
	public int downloadNewVersion() {

		// This reads the version.txt written by checkForUpdate, so that file must already exist. A
		// missing file or missing or empty "url" gives UPDATER_FAILURE.
		Properties prop = new Properties();
		String url = null;
						
		try (FileInputStream in = new FileInputStream(fileNamePrefix + VERSION_FILE_NAME)) {
			prop.load(in);			
			url = prop.getProperty("url");						
		} catch (IOException ex) {
			return UPDATER_FAILURE;			 
		}
		
		if((url != null) && (!url.isEmpty())){
			
			// No overall timeout is set here; only the 30 s connect and read timeouts bound the
			// download.
			Downloader downloader = new Downloader(url, fileNamePrefix + UPDATE_FILE_NAME);
			
			if (!downloader.prepareDownload()) {
				//failure at calling HTTP
				return UPDATER_FAILURE;
			}
			try {
				downloader.downloadFile();						
			} catch (Exception e) {
				//stop the downloader
				downloader.stopDownload();
				return UPDATER_FAILURE;
			}
			
			//at this point the file has been downloaded
			//now we check whether the download completed
			if (downloader.getDownloadResult() == Downloader.DOWNLOAD_COMPLETE) {
			
				return UPDATER_YES;
			
			} else {
				return UPDATER_FAILURE;
			}
		}

		return UPDATER_FAILURE;
	}

	/**
	 * This method runs the update script.
	 * 
	 * @return boolean if update are successfully.
	 */
	public boolean runUpdateScript(String scriptName) {	
		
		if(Environment.isLinux()){
					
			@SuppressWarnings("unused")
			int result = ScriptRunner.runScript(new File("./"+scriptName+".sh"));			
			// Only -1 counts as failure; any other return value is treated as success. Both script
			// paths resolve against the working directory.
			if(result!=-1){
				return true;
			}			
		}
		else{
							
			@SuppressWarnings("unused")
			int result = ScriptRunner.runScript(new File(scriptName+".bat"));
			if(result!=-1){
				return true;
			}
		}							
		return false;		
	}
	
}
