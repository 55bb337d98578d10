/*
 * Runs HTTP POST requests one at a time on a background thread, taking them from a priority queue.
 * requestPostAsync queues a job and starts a worker thread when none is running. The worker
 * retries the head job until it succeeds, is cancelled or runs out of attempts. On success the
 * listener gets the response body and a null exception; on failure it gets an empty string and the
 * stored exception. The queue and the running flag are shared between callers and the worker and
 * are guarded by this object's monitor.
 */
package com.peldatia.android.dodolpop.control;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.PriorityQueue;

public class HttpHelper {
	
	public static interface OnHttpResponseListener
	{
		public void handleResponse(String urlString, String resultString, Exception exception);
	}
	
	private static final String TAG = "HttpHelper";
	
	private final int MAX_READ_TIMEOUT = 30000;
	private final int MAX_CONNECTION_TIMEOUT = 30000;
	
	private Context context;

	/**
	 * Read and changed only while holding the HttpHelper monitor, whether by the synchronized
	 * public methods or the worker's synchronized blocks.
	 */
	private final PriorityQueue<RequestJob> _queue = new PriorityQueue<RequestJob>();
	private QueueRunner runner = new QueueRunner();
	private Thread thread = new Thread(runner);
	/**
	 * Cleared by the worker, under the lock, when it finds the queue empty, so the next
	 * requestPostAsync knows to start a thread.
	 */
	private boolean workerRunning = false;
	
	protected class RequestJob implements Comparable<RequestJob>
	{
		public String urlString;
		public String bodyString;
		public int priority;
		public OnHttpResponseListener responseListener;
		public volatile boolean isCanceled = false;
		/**
		 * Allows three attempts: each turn at the head lowers it by one before the request, and
		 * the job is reported as failed once it reaches 0.
		 */
		private int retryCount = 3;
		private Exception exception;
		
		@Override
		public int compareTo(RequestJob another) {
			// The higher priority sorts first, so a priority 5 job runs before a priority 0 job.
			// Ties return 1, so equal priorities have no fixed order.
			return this.priority > another.priority ? -1 : 1;
		}
	};
	
	protected class QueueRunner implements Runnable
	{
		@Override
		public void run() {
			
			while(true)
			{
				RequestJob item;
				synchronized (HttpHelper.this) {
					// The job is only peeked, not removed, so a failed job stays at the head and
					// is retried on the next loop.
					item = _queue.peek();
					if(item == null)
					{
						workerRunning = false;
						return;
					}
					item.retryCount--;
				}
					
					try
					{
						if(!item.isCanceled)
						{
							Log.d(TAG, "Request(" + item.retryCount + "):" + item.urlString);
							// The response listener runs on this worker thread before the job is
							// removed, so a slow listener delays every queued request.
							String data = post(item.urlString, item.bodyString, item.responseListener, item);
							if(item.responseListener != null)
							{
								item.responseListener.handleResponse(item.urlString, data, null);
							}
							Log.d(TAG, "Request complete:" + item.urlString);
							synchronized (HttpHelper.this) {
								_queue.remove(item);
							}
						}
						else
						{
							// A cancelled job is not sent; zeroing its count makes the finally
							// block report it with a "Request canceled." exception.
							item.retryCount = 0;
							item.exception = new Exception("Request canceled.");
						}
					}
					catch (Exception e)
					{
						item.exception = e;
						
					}
					finally
					{
						// report and drop every job that ran out of retries; the listeners are called
						// outside the lock, as the listeners take their own locks
						ArrayList<RequestJob> failJobs = new ArrayList<RequestJob>();
						// Runs after every attempt. A successful job has already been removed, so
						// only exhausted or cancelled jobs are collected here, and their listeners
						// are called outside the lock.
						synchronized (HttpHelper.this) {
							for(RequestJob failJob : _queue)
							{
								if(failJob.retryCount <= 0)
								{
									failJobs.add(failJob);
								}
							}
						}
						for(RequestJob failJob : failJobs)
						{
							Exception exception = failJob.exception;
							if(failJob.responseListener != null)
							{
								if(failJob.responseListener != null)
								{
									failJob.responseListener.handleResponse(failJob.urlString, "", exception);
								}
							}
							
							synchronized (HttpHelper.this) {
								_queue.remove(failJob);
							}
							exception.printStackTrace();
						}
					}
			}
		}	
		
		public String post(String urlString, String bodyString, final HttpHelper.OnHttpResponseListener listener, RequestJob job) throws Exception {
			String result = "";		
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();		
			
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setConnectTimeout(MAX_CONNECTION_TIMEOUT);
			conn.setReadTimeout(MAX_READ_TIMEOUT);
			
			// A body starting with "<?" is treated as XML, passed through Uri.encode and labelled
			// application/xml; any other body is sent as form data.
			if(bodyString.startsWith("<?"))
			{
				bodyString = Uri.encode(bodyString, "ISO-8859-1");
				conn.setRequestProperty("Content-Type", "application/xml");
			}
			else
			{
				conn.setRequestProperty("Content-Type",	"application/x-www-form-urlencoded");
			}
			
			// The length given is the count of characters in the string, not a count of encoded
			// bytes.
			conn.setRequestProperty("Content-Length", "" + bodyString.length());
			
			OutputStreamWriter wr = null;
			try {
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(bodyString);
				wr.flush();
				wr.close();
			} catch (IOException e) {
				e.printStackTrace();
				conn.disconnect();
				if (wr != null) {
					wr.close();
				}

				throw e;
			}

			result = new String();
			StringBuilder sb = new StringBuilder();
				
			BufferedReader br = null;
			try {
				br = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "UTF-8"));
				
				String line = null;
				while (( line = br.readLine()) != null) {
					// Cancellation is checked between lines, so a request cancelled mid-read fails
					// with an exception instead of returning a partial body.
					if(job.isCanceled)
					{
						throw new Exception("Request is required cancel.");
					}
					// readLine strips line breaks, so the body comes back with its lines joined
					// together.
					sb.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (br != null) {
					br.close();
				}
				
				conn.disconnect();
			}
			
			// An empty response leaves result as the empty string.
			if(sb != null && sb.length() > 0)
			{
				result = sb.toString();
			}
			
			return result;
		}
	};
	
	public HttpHelper(Context context)
	{
		this.context = context;
	}
	
	public void requestPostAsync(String urlString, String bodyString, OnHttpResponseListener listener)
	{
		this.requestPostAsync(urlString, bodyString, 0, listener);
	}
	
	public synchronized void requestPostAsync(String urlString, String bodyString, int priority, OnHttpResponseListener listener)
	{
		RequestJob job = new RequestJob();
		job.urlString = urlString;
		job.bodyString = bodyString;
		job.responseListener = listener;
		job.priority = priority;
		
		_queue.add(job);
		
		// A Thread can be started only once, so a fresh Thread is made around the same runner
		// unless the current one has never been started.
		if(!workerRunning || thread.getState() == Thread.State.TERMINATED)
		{
			workerRunning = true;
			if(thread.getState() == Thread.State.NEW)
			{
				thread.start();
			}
			else
			{
				thread = new Thread(runner);
				thread.start();
			}
		}
	}
	
	public synchronized int getQueueCount()
	{
		return _queue.size();
	}
	
	/**
	 * Marks only the job at the head of the queue; the worker acts on it at its next check, either
	 * before sending or between lines of the response.
	 */
	public synchronized void cancelCurrentRequest()
	{
		RequestJob item = _queue.peek();
		if(item != null)
		{
			item.isCanceled = true;
		}
	}
	
	/**
	 * Marks every queued job, and each is then reported to its listener with a cancel exception as
	 * the worker reaches it.
	 */
	public synchronized void cancelAllRequest()
	{
		Iterator<RequestJob> iter = _queue.iterator();
		while(iter.hasNext())
		{
			iter.next().isCanceled = true;
		}
	}
}
