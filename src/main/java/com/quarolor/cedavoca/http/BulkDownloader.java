/*
 * Downloads the zip file for each word in a list over HTTP, strictly one after another, into
 * folders named by the word's upper-cased first letter, while a non-cancelable horizontal progress
 * dialog counts the files handled. HTTPBulkDownload stores the list and paths in fields and starts
 * a ProgressThread for index 0. Each thread posts a message with the next index to the handler,
 * which updates the bar and starts the thread for that index. Once the index passes the last
 * element, the handler closes the dialog and calls the listener with true. Skipped, rejected and
 * failed files also advance the chain, so true does not mean every file arrived.
 */
package com.quarolor.cedavoca.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.classes.TestVocaWord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BulkDownloader {

	/**
	 * Read only at the end of a run, so a listener set after the run has started is still called
	 * if it is set before the end.
	 */
	private onDownloadDoneListener DownloadDoneListener = null;
	private ProgressDialog Progress;
	private Context Caller;
	private ArrayList<TestVocaWord> arrFilenames;
	private String fileSource;
	private String fileDestination;

	private Resources res;

	public BulkDownloader(Context c) {
		Caller = c;
	}

	/**
	 * Returns as soon as the first thread starts, and results arrive only through the listener.
	 * source and destination are joined directly to the letter folder, so each needs its own
	 * trailing slash.
	 */
	public void HTTPBulkDownload(ArrayList<TestVocaWord> filenames,
			String source, String destination) {

		this.arrFilenames = filenames;
		this.fileSource = source;
		this.fileDestination = destination;

		try {
			res = Caller.getResources();
			Progress = new ProgressDialog(Caller);
			Progress.setMessage(res.getString(R.string.gather_data));
			Progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			Progress.setCancelable(false);
			Progress.setMax(arrFilenames.size());
			Progress.show();
			// Example: eWord " Ice Cream " gives "ice%20cream.zip" for the URL and "Ice Cream.zip"
			// for the local file, both under the folder "I/".
			String serverFilename = (arrFilenames.get(0).geteWord().trim() + ".zip")
					.replace(" ", "%20").toLowerCase();
			// An empty list throws here, after the dialog is shown; the catch below then closes it
			// and reports the end.
			String localFilename = arrFilenames.get(0).geteWord().trim() + ".zip";

			File dest = new File(destination
					+ Character.toUpperCase(serverFilename.charAt(0)) + "/");
			if (!dest.exists()) {
				dest.mkdirs();
			}

			// Only index 0 is started here; the handler starts every later index.
			new ProgressThread(handler, source
					+ Character.toUpperCase(serverFilename.charAt(0)) + "/"
					+ serverFilename,
					destination
							+ Character.toUpperCase(localFilename.charAt(0)) + "/"
							+ localFilename,
					destination + Character.toUpperCase(serverFilename.charAt(0))
							+ "/", 0).start();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			// Nothing was started: close the dialog and report the end
			Progress.dismiss();
			if (DownloadDoneListener != null) {
				DownloadDoneListener.onDownloadDone(false);
			}
		}
	}

	public void setonDownloadDoneListener(onDownloadDoneListener _callback) {
		DownloadDoneListener = _callback;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs BulkDownloader.
	 * That thread must have a Looper, and the dialog updates and thread starts happen there one
	 * message at a time.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 selects the message kind: 0 means one file was handled and arg2 is the next
			// index, and 3 ends the run with the result in arg2.
			switch (msg.arg1) {
			case 0:
				// arg2 equals the number of files handled so far, so the bar reaches its max of
				// size(). With 3 words, the messages carry 1, 2 and 3, and 3 is greater than 2, so
				// the run ends.
				Progress.setProgress(msg.arg2);

				// Every file has been handled
				if (msg.arg2 > arrFilenames.size() - 1) {
					Progress.dismiss();

					if (DownloadDoneListener != null) {
						DownloadDoneListener.onDownloadDone(true);
					}
					break;
				}

				String serverFilename = (arrFilenames.get(msg.arg2).geteWord().trim() + ".zip")
						.replace(" ", "%20").toLowerCase();
				String localFilename = arrFilenames.get(msg.arg2).geteWord().trim()
						+ ".zip";
				File dest = new File(fileDestination
						+ Character.toUpperCase(serverFilename.charAt(0)) + "/");
				if (!dest.exists()) {
					dest.mkdirs();
				}

				// Uses the same naming as HTTPBulkDownload, now for index arg2, and reads the
				// paths stored in the fields by that call.
				new ProgressThread(handler, fileSource
						+ Character.toUpperCase(serverFilename.charAt(0)) + "/"
						+ serverFilename,
						fileDestination
								+ Character.toUpperCase(localFilename.charAt(0))
								+ "/" + localFilename,
						fileDestination + Character.toUpperCase(serverFilename.charAt(0))
								+ "/", msg.arg2).start();

				break;

			case 3:
				Progress.dismiss();
				if (DownloadDoneListener != null) {
					// Only arg2 == 1 counts as success.
					DownloadDoneListener.onDownloadDone(msg.arg2 == 1);
				}
				break;
			}

		}

	};

	/**
	 * Handles one file on a background thread and reports back only by posting the next index to
	 * mHandler.
	 */
	private class ProgressThread extends Thread {
		String Source;
		String Destination;
		String DestinationFolder;
		int currentIndex;
		Handler mHandler;

		ProgressThread(Handler h, String url, String filedest, String destFolder,
				int Index) {

			mHandler = h;
			Source = url;
			Destination = filedest;
			DestinationFolder = destFolder;
			currentIndex = Index;

			// Runs on the thread that calls the constructor, so the folder exists before run()
			// starts.
			File dest = new File(DestinationFolder);
			if (!dest.exists()) {
				dest.mkdirs();
			}

		}

		@Override
		public void run() {
			HttpURLConnection c = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				File f = new File(Destination);
				// Example: with fileDestination "/sd/voca/" and eWord "../x", the path
				// "/sd/voca/./../x.zip" resolves to "/sd/x.zip" and is rejected. The IOException
				// is caught below and the file is skipped.
				if (!isInsideFolder(new File(fileDestination), f)) {
					throw new IOException("Invalid file name: " + Destination);
				}
				// Already downloaded: move on to the next file
				if (f.exists()) {
					Message msg_gather = mHandler.obtainMessage();
					msg_gather.arg1 = 0;
					msg_gather.arg2 = currentIndex + 1;
					mHandler.sendMessage(msg_gather);
				} else {
					URL u = new URL(Source);
					c = (HttpURLConnection) u
							.openConnection();
					c.setRequestMethod("GET");
					c.setRequestProperty("Content-Type", "application/zip");
					c.setRequestProperty("Connection", "Keep-Alive");
					c.connect();
					out = new FileOutputStream(new File(
							Destination));
					in = c.getInputStream();
					// read returns -1 at end of stream, which stops the loop and leaves exactly
					// the received bytes in the file.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					// Closed before posting so that the next step, and any later exists check,
					// sees a complete file. The second close in finally has no effect on a
					// FileOutputStream.
					out.close();
					Message msg_gather = mHandler.obtainMessage();
					msg_gather.arg1 = 0;
					msg_gather.arg2 = currentIndex + 1;
					mHandler.sendMessage(msg_gather);
				}
			} catch (MalformedURLException e) {

				// A bad URL skips this file and keeps the chain going.
				Message msg_gather = mHandler.obtainMessage();
				msg_gather.arg1 = 0;
				msg_gather.arg2 = currentIndex + 1;
				mHandler.sendMessage(msg_gather);
			} catch (IOException e) {
				// An error status or a dropped connection leaves no file that a later run would
				// take as downloaded
				if (out != null) {
					// out is set only after the file was created, so a rejected path or a failed
					// connect deletes nothing.
					new File(Destination).delete();
				}
				Message msg_gather = mHandler.obtainMessage();
				msg_gather.arg1 = 0;
				msg_gather.arg2 = currentIndex + 1;
				mHandler.sendMessage(msg_gather);
			} finally {
				try {
					if (out != null) out.close();
					if (in != null) in.close();
				} catch (IOException e) {
				}
				if (c != null) c.disconnect();
			}
		}

		private boolean isInsideFolder(File base, File file) throws IOException {
			// Canonical paths resolve "." and ".." before the prefix test.
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				// The trailing separator stops a sibling folder from matching: base "/sd/voca"
				// must not accept "/sd/voca2/a.zip".
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		}
	}

	/**
	 * Receives true when the chain passes the last index, the arg2 test of a kind-3 message, or
	 * false when setup in HTTPBulkDownload throws.
	 */
	public interface onDownloadDoneListener {
		void onDownloadDone(boolean downloadDone);
	}

}
