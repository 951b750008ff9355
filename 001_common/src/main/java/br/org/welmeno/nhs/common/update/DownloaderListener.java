package br.org.welmeno.nhs.common.update;

/**
 * <p>
 * This interface represents the listener of a Downloader, which is used for
 * file download via HTTP.
 * </p>
 * <p>
 * It is not allowed to perform long tasks in the interface callbacks (like <b>onDataReceived</b> for example).
 * If these callbacks take long time, they will block the thread that is running the download and
 * the whole download will be delayed.
 * </p>
 * 
 */
public interface DownloaderListener {
	
	/**
	 * Callback function that is triggered when new data is obtained from the HTTP server.
	 * 
	 * @param downloader the downloader object that is running the download process.
	 * 
	 * @param buffer the buffer of bytes that has been downloaded.
	 * 
	 * @param bytesDownloaded the size of the buffer (number of bytes received).
	 */
	public void onDataReceived(Downloader downloader, byte[] buffer, int bytesDownloaded);
	
	/**
	 * Callback function that is triggered when the file download is completed.
	 * 
	 * @param downloader the downloader object that is running the download process.
	 */
	public void onDownloadComplete(Downloader downloader);
	
	/**
	 * Callback function that is triggered when the file download exceeds the timeout.
	 * 
	 * @param downloader the downloader object that is running the download process.
	 */
	public void onTimeout(Downloader downloader);

	/**
	 * Callback function that is triggered when an error occurs during file download.
	 * 
	 * @param downloader the downloader object that is running the download process.
	 */
	public void onError(Downloader downloader);
	
}
