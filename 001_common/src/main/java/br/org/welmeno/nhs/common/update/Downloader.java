package br.org.welmeno.nhs.common.update;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>
 * This class implements a file downloader functionality that is expected to be used with a background thread.
 * The downloaded file is stored in the target directory with the specified file name.
 * Each time new data is collected from the HTTP server, the callback <b>onDataReceived</b> is called.
 * An optional timeout can be specified.
 * </p>
 * <p>
 * You can register a listener to the downloader in order to receive callbacks of events.
 * </p>
 */
public class Downloader {

	//connection timeout in milliseconds
	private static final int CONNECT_TIMEOUT = 30000;
	
	//download result definitions
	public static final int DOWNLOAD_IDLE = 0;
	public static final int DOWNLOAD_STARTED = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_ERROR = 3;
	public static final int DOWNLOAD_TIMEOUT = 4;
	public static final int DOWNLOAD_STOPPED = 5;
	
	//buffer size for file download, in bytes
	private byte[] buffer;
	private int buffSize;
	
	//the url for file download and the destination file name
	private String url;
	private String filename;
	
	//number of bytes received so far
	private volatile long numBytesReceived;
	
	//current download timeout, in milliseconds
	private volatile long timeout = 0;
	/**
	 * Volatile because stopDownload and the getters are called from threads other than the one
	 * running downloadFile.
	 */
	private volatile boolean stopped = false;
	
	//listener
	private DownloaderListener listener = null;
	
	//input stream and output stream for file download
	private InputStream in;
	private FileOutputStream fout;
	
	//download result
	private int downloadResult = DOWNLOAD_IDLE;
	
	/**
	 * Builds a Downloader object.
	 * 
	 * @param url the HTTP url of the file that we want to download.
	 * 
	 * @param filename the full path + file name where the file will be saved.
	 * 
	 * @param buffSize the buffer size for file download, in bytes. Each time this amount
	 * of file data is read from the HTTP server, the callback <b>onDataReceived</b> is called.
	 */
	public Downloader(String url, String filename, int buffSize) {
		this.url = url;
		this.filename = filename;
		this.buffSize = buffSize;
		// The buffer is allocated once and reused for every read. A negative buffSize fails here
		// with NegativeArraySizeException.
		buffer = new byte[buffSize];
		numBytesReceived = 0;
	}
		
	/**
	 * Builds a Downloader object with the default buffer size (1KB).
	 * 
	 * @param url the HTTP url of the file that we want to download.
	 * 
	 * @param filename the full path + file name where the file will be saved.
	 * 
	 */
	public Downloader(String url, String filename) {
		this (url, filename, 1024);
	}
	
	/**
	 * <p>
	 * This is the main download method.
	 * It continuously reads data from the URL until the file is completely downloaded 
	 * and then callback <b>onDownloadComplete</b> is called.
	 * Each time a certain amount of file data is obtained (according to the buffer size), 
	 * then callback <b>onDataReceived</b> is called.
	 * </p>
	 * <p>
	 * If there is a timeout (provided by the caller) while the file is being downloaded,
	 * then callback <b>onTimeout</b> is called.	
	 * If any error happens during file download
	 * then callback <b>onError</b> is called.
	 * </p>
	 * <p>
	 * This method is executed synchronously.
	 * It must be executed in a separated thread.
	 * </p>
	 * <p>
	 * If <b>prepareDownload</b> method has returned false, then it is not 
	 * allowed to call this method (the download would fail).
	 * </p>
	 */
	public void downloadFile() {
		// The timeout counts from this call, not from prepareDownload, and is only checked after a
		// read returns. A read that stalls with no data is bounded by the 30 s read timeout set in
		// prepareDownload, not by this value.
		long startTime = System.currentTimeMillis();
		
		int count;
		try {
			// A read may return fewer than buffSize bytes. Only the first count bytes of buffer
			// are valid on each pass.
			while ((count = in.read(buffer, 0, buffSize)) != -1)
			{
				//file data received
				//update total number of bytes received
				numBytesReceived += count;
				//write the bytes to the output stream
				//this stream writes the data directly to the
				//output file
				fout.write(buffer, 0, count);
				
				//notify the listener
				if (this.listener != null)
				{
					// The listener gets the shared buffer, which the next read overwrites. A
					// listener that keeps the data must copy the first count bytes before
					// returning.
					listener.onDataReceived(this, buffer, count);					
				}
				
				long currentTime = System.currentTimeMillis();
				
				//timeout exceeded?
				if (timeout > 0)
				{
					// With timeout 10000, a chunk that arrives 10001 ms after the start is still
					// written and passed to onDataReceived. Only then does the download end as
					// DOWNLOAD_TIMEOUT, leaving a partial file.
					if ((currentTime - startTime) > timeout)
					{
						//stop the file download
						try { in.close(); } catch (Exception e) {}
						try { fout.close(); } catch (Exception e) {}
						//set the result
						downloadResult = DOWNLOAD_TIMEOUT;
						//notify
						if (listener != null)
						{
							listener.onTimeout(this);
						}
						//download was not completed
						return;
					}
				}
				//has the download been stopped?
				if (stopped)
				{
					// The stop flag is only seen after the next read returns, so a stop takes
					// effect one chunk late. No listener callback is made for a stop.
					try { in.close(); } catch (Exception e) {}
					try { fout.close(); } catch (Exception e) {}
					//set the result
					downloadResult = DOWNLOAD_STOPPED;
					return;
				}
			}
			//the download has completed
			in.close();
			fout.close();
			// The result is set before the callback so the listener reads DOWNLOAD_COMPLETE from
			// getDownloadResult.
			downloadResult = DOWNLOAD_COMPLETE;
			if (listener != null)
			{
				listener.onDownloadComplete(this);				
			}
		} catch (Exception e) {
			//exception in file download
			try { in.close(); } catch (Exception e2) {}
			// This also catches exceptions thrown by listener callbacks. One thrown from
			// onDownloadComplete replaces DOWNLOAD_COMPLETE with DOWNLOAD_ERROR and triggers
			// onError.
			try { fout.close(); } catch (Exception e2) {}
			//set the result
			downloadResult = DOWNLOAD_ERROR;
			if (listener != null)
			{
				listener.onError(this);				
			}
		}
	}

	/**
	 * Opens the connection and the destination file; <b>downloadFile</b> then runs the download.
	 * 
	 * @return boolean if the prepare is successfully.
	 */
	public boolean prepareDownload() {
		try {
			//open HTTP connection
			URL urlObject = new URL(url);
			URLConnection connection = urlObject.openConnection();
			//set connection timeout
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(CONNECT_TIMEOUT);			
			//obtain input stream for the download
			in = connection.getInputStream();
			//open output stream to the destination file
			fout = new FileOutputStream(this.filename);
		} catch (Exception e) {
			//could not open HTTP connection
			//close streams
			try { in.close(); } catch (Exception e2) {}
			// in or fout can still be null here; the empty catches absorb the resulting exception.
			// An invalid url string also ends here, through the URL constructor, and returns
			// false.
			try { fout.close(); } catch (Exception e2) {}
			return false;
		}
		// Only a successful prepare moves the result off DOWNLOAD_IDLE.
		downloadResult = DOWNLOAD_STARTED;
		return true;
	}
	
	/**
	 * Set the Downloader listener, that will be called when events occur.
	 * 
	 * @param listener the DownloaderListener.
	 */
	public void setListener(DownloaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Interrupts file download.
	 * A file is partially downloaded, the result is <b>DOWNLOAD_STOPPED</b>.
	 */
	public void stopDownload() {
		this.stopped = true;		
	}
	
	/**
	 * Returns the number of bytes received until the method call.
	 * 
	 * @return the number of bytes received.
	 */
	public long getNumBytesReceived() {
		return numBytesReceived;
	}

	/**
	 * Returns the timeout (in milliseconds). 
	 * Zero means no timeout.
	 * 
	 * @return the timeout (in milliseconds).
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Sets the timeout (in milliseconds).
	 *  
	 * @param timeout the timeout (in milliseconds).
	 */
	public void setTimeout(long timeout) {
		// Read on every chunk, so a change during a download applies at the next check. Zero or a
		// negative value disables the timeout.
		this.timeout = timeout;
	}
	
	/**
	 * Returns the download result. 
	 * It can assume the values:
	 * <li>DOWNLOAD_IDLE</li>
	 * <li>DOWNLOAD_STARTED</li>
	 * <li>DOWNLOAD_COMPLETE</li>
	 * <li>DOWNLOAD_ERROR</li>
	 * <li>DOWNLOAD_TIMEOUT</li>
	 * <li>DOWNLOAD_STOPPED</li>
	 * 
	 * @return the download result.
	 */
	public int getDownloadResult() {
		return downloadResult;
	}
}
