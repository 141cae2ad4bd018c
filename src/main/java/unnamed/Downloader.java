package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class Downloader implements Runnable
{
	private LoadCallback listener;

	private DownloadScreen screen = null;

	private static int totalBytes = 0;

	/**
	 * Don't interpret data.
	 */
	public boolean binary = false;
	/**
	 * Return byte data in this instance.
	 */
	public byte[] data;
	/**
	 * Just for the identification of this request.
	 */
	public String tag;
	/**
	 * URL of this resource.
	 */
	public String url;
	/**
	 * Content, empty in case the binary property is set, otherwise
	 * decoded as UTF-8.
	 */
	public String text;
	public int contentLength = -1;
	public int maxLength = -1;

	public static int getTotalBytes()
	{
		return totalBytes;
	}

	/**
	 * Construction of simple loading task.
	 */
	public Downloader(LoadCallback listener, String url)
	{
		this.listener = listener;
		this.url = url;
		binary = false;
	}

	/**
	 * Construction of loading and reporting task.
	 */
	public Downloader(LoadCallback listener, String url, DownloadScreen loadingScreen)
	{
		this.listener = listener;
		this.url = url;
		this.screen = loadingScreen;
	}

	/**
	 * Forwards progress text to the loading screen, if any.
	 */
	private void reportProgress(String progress)
	{
		if (screen != null)
			screen.showProgress(progress);
	}

	/**
	 * Loading operation.
	 */
	public final void run()
	{
		HttpConnection con = null;
		InputStream is = null;

		listener.onStart();

		try
		{
			// connect
			con = (HttpConnection) Connector.open(url);

			// open input
			is = con.openInputStream();

			reportProgress("Opened connection: ");

			// send finishing event
			listener.onFinish();

			// read response bytes into a simple byte array
			int read = 0;
			final int maxRead = 1024;
			byte[] buffer = new byte[maxRead];
			text = "";
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			// response length ?
			int length = (int) ((ContentConnection) con).getLength();

			// With a known length, reading stops at that many bytes even if the stream offers
			// more.
			if (length != -1)
			{
				int currentRead = 0;
				// read response data
				while (currentRead < length && (read = is.read(buffer, 0, Math.min(maxRead, length - currentRead))) != -1)
				{
					output.write(buffer, 0, read);

					currentRead += read;
				}
			}
			else
			{
				while ((read = is.read(buffer, 0, maxRead)) != -1)
				{
					output.write(buffer, 0, read);
				}
			}

			// get data
			if (!binary)
			{
				text = output.toString();
			}
			else
			{
				// In binary mode text stays empty, so the progress text and the total both count 0
				// bytes.
				data = output.toByteArray();
			}

				reportProgress(Strings.DownloadedData + " " + text.length() + " bytes");
			
				totalBytes += text.length();
			
			output.close();
		}
		catch (Exception e)
		{
			listener.onError(Strings.ErrorConnecting + ": " + e.getMessage());

			// On failure onLoaded is never called; the listener receives only onError.
			return;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
			if (con != null)
			{
				try
				{
					con.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		// convert to UTF-8
		try
		{
			// Re-encodes with the platform default and then decodes as UTF-8, so the result
			// depends on the platform default encoding.
			text = new String(text.getBytes(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			new StringBuffer().append(tag).append(":").append(e.toString()).toString();
		}

		listener.onLoaded(this);
	}
}
