/*
 * Loads bitmaps over HTTP into ImageViews or delegate callbacks, keeping recent results in a
 * two-level in-memory cache. A request first checks the cache on the handler thread, then starts a
 * BitmapDownloaderTask that fetches the bytes, downsamples large payloads and decodes them off the
 * UI thread. The ImageView holds a DownloadedDrawable that points weakly at its current task, so a
 * finished task only updates a view that is still waiting for it. Every running task is tracked in
 * a shared static list so cancelAllAsyncTask can stop them, and each task clears the caches when
 * free system memory drops below a limit.
 */
package com.pritatra.qtaiwan.http;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.pritatra.qtaiwan.GSAppDelegate;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader {
	private final static String LOG_TAG = "ImageDownloader";
	
	/**
	 * Upper bound on strongly held bitmaps; the map starts at half this capacity and grows as
	 * entries are added.
	 */
	private final static int hardCacheCapacity = 40;
	// Hard cache, with a fixed maximum capacity
	private final static HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(hardCacheCapacity / 2, 0.75f, true) {
		private static final long serialVersionUID = -7190622541619388252L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Runs after every put; with 40 entries the 41st put pushes the least recently used
			// bitmap into the soft cache instead of dropping it.
			if (size() > hardCacheCapacity) {
				// Entries push-out of hard reference cache are transferred to soft reference cache
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Holds bitmaps evicted from the hard cache as soft references, so the garbage collector may
	 * reclaim them under memory pressure.
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(hardCacheCapacity / 2);

	// 最小需要保证系统可用内存
	private static final long MinimumMegaByteMemoryLimit = 300;
	private static final long KByte = 1024;
	private static final long MegaByte = 1024 * 1024;
	/**
	 * Payload sizes in kilobytes that choose the downsampling factor in getSampleSizeOfDatalength.
	 */
	private static final long Kbyte300OfBitmapSize = 300;
	private static final long Kbyte500OfBitmapSize = 500;
	private static final long Kbyte1000OfBitmapSize = 1000;
	private static final long Kbyte1500OfBitmapSize = 1500;

	/**
	 * Shared by every instance; tasks add themselves in onPreExecute and remove themselves when
	 * cancelled or finished.
	 */
	public static List<BitmapDownloaderTask> downloadAsyncTasks = new ArrayList<BitmapDownloaderTask>();

	public void download(String url, ImageView imageView) {
		// Empty URLs are ignored, so the view keeps whatever image it already shows.
		if(!GSNull.isEmpty(url)){
			download(url, imageView, null);
		}
	}

	public void download(final String url, final ImageView imageView, final String cookie) {
		// The work runs on the looper of the thread that created this downloader, which is the
		// thread the ImageView is touched from.
		downloadHandler.post(new Runnable() {
			public void run() {

				Bitmap bitmap = getBitmapFromCache(url);
				if (bitmap == null) {
					DLog.Log(LOG_TAG, "reDownLoad");
					forceDownload(url, imageView, cookie);
				} else {
					DLog.Log(LOG_TAG, "get from Cache");
					// A cache hit still cancels any download for a different URL bound to this
					// view, so that late result cannot overwrite the cached image.
					cancelPotentialDownload(url, imageView);
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	public void downloadWithUrl(final String url, final BitmapDownloaderTask.BitmapDownloaderTaskDelegate delegate) {
		downloadHandler.post(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				// An empty URL skips the cache but still starts a task; that task then fails in
				// doInBackground and reports didEndFailureDownload.
				if (!GSNull.isEmpty(url)) {
					bitmap = getBitmapFromCache(url);
				}
				if (bitmap == null) {
					DLog.Log(LOG_TAG, "reDownLoad url =" + url);
					BitmapDownloaderTask task = new BitmapDownloaderTask(delegate);
					// The second argument is the cookie slot; passing null means no cookie header
					// is sent.
					task.execute(url, null);
				} else {// 取出缓存
					if (delegate != null) {
						delegate.didEndFinishDownload(bitmap);
					}
				}
			}
		});
	}

	// 强制下载
	private void forceDownload(String url, ImageView imageView, String cookie) {
		// Clearing the drawable also detaches any earlier DownloadedDrawable, so a task still
		// running for this view will no longer update it.
		if (url == null) {
			imageView.setImageDrawable(null);
			return;
		}

		// False means this view is already downloading the same URL, so no second task is started.
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			// The placeholder links the view to its task before it starts; onPostExecute later
			// compares against it.
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url, cookie);
		}
	}

	public static void cancelAllAsyncTask() {
		try {
			if (!GSNull.isEmpty(downloadAsyncTasks)) {
				// Iterates a copy because cancellation and removeDownloadAsyncTask change the
				// shared list while the loop runs.
				for (BitmapDownloaderTask task : new ArrayList<BitmapDownloaderTask>(downloadAsyncTasks)) {
					// Cancel fails for tasks that have already finished or been cancelled, so
					// those are taken off the list directly.
					if (task.cancel(true)) {// 可以取消
						DLog.Log("task.cancel == true", "");
					} else {// 不能取消
						DLog.Log("task.cancel == false", "");
						task.removeDownloadAsyncTask();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DLog.Log("cancelAllAsyncTask exception=", "" + e.getMessage());
		}

	}
	
	public void clearCache() {
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}
	
	private static final int DELAY_BEFORE_PURGE = 30 * 1000; // in milliseconds
	private final Handler purgeHandler = new Handler();

	/**
	 * Empties both cache levels when it runs; resetPurgeTimer schedules it.
	 */
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	private Handler downloadHandler = new Handler();

	/**
	 * Reset the timer which will cause our purge task to be
	 * called after the delay elapses.
	 */
	private void resetPurgeTimer() {
		// Removing the pending run first means repeated calls push the purge back to 30 seconds
		// after the most recent call.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * A transparent placeholder that lets an ImageView record which task is loading into it
	 * without keeping that task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Returns true when a new download may start. mUrl is only set in doInBackground, so a task
	 * whose background work has not begun reads as null and is cancelled too.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.mUrl;
			DLog.Log("cancelPotentialDownload", "bitmapUrl = " + bitmapUrl + "  size=" + sHardBitmapCache.size());
			// 已存在
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	private Bitmap getBitmapFromCache(String url) {
		// On a hard hit the entry is removed and put back to mark it most recently used; removing
		// first keeps removeEldestEntry from evicting anything.
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				sHardBitmapCache.remove(url);
				sHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}
		final SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// The bitmap was reclaimed, so the empty reference is dropped and the caller will
				// download again.
				sSoftBitmapCache.remove(url);
			}
		}

		return null;
	}

	/**
	 * Built either for an ImageView, held weakly, or for a delegate; params are the URL followed
	 * by an optional cookie.
	 */
	public static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private static final int IO_BUFFER_SIZE = 4 * 1024;
		private final WeakReference<ImageView> imageViewReference;
		private String mUrl;
		public BitmapDownloaderTaskDelegate mDelegate;

		public BitmapDownloaderTask(BitmapDownloaderTaskDelegate delegate) {
			mDelegate = delegate;
			imageViewReference = null;
		}
		
		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		
		// Callback for the result of a download
		public interface BitmapDownloaderTaskDelegate {
			void didEndFinishDownload(Bitmap result);

			void didEndFailureDownload();
		}

		// Actual download method, run in the task thread
		@Override
		protected Bitmap doInBackground(String... params) {
			
			// Catches only IOException and ArrayIndexOutOfBoundsException; both make the task
			// return null, which onPostExecute reports as a failure.
			if (params.length == 0) {
				return null;
			}
			HttpURLConnection conn = null;
			try {
				mUrl = params[0];
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				if (params.length > 1 && params[1] != null) {
					conn.setRequestProperty("cookie", params[1]);
				}
				conn.connect();
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode() && conn.getInputStream() != null) {
					InputStream in = null;
					OutputStream out = null;
					Bitmap bmp;
					try {
						in = conn.getInputStream();
						final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
						out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
						// The whole body is buffered in memory so its size is known before
						// decoding and can choose the sample size.
						copy(in, out);
						out.flush();
						final byte[] data = dataStream.toByteArray();
						DLog.Log("free test bitmap.size", "" + data.length / KByte);
						BitmapFactory.Options options = null;
						// Integer kilobytes: 307,500 bytes is 300 KB and decodes at full size,
						// while 400 KB decodes with a sample size of 2.
						if(data.length / KByte > Kbyte300OfBitmapSize){
							options = new BitmapFactory.Options();
							options.inSampleSize = getSampleSizeOfDatalength((int) (data.length / KByte));
						}
						return BitmapFactory.decodeByteArray(data, 0, data.length, options);
					} finally {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					}
				} else {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				DLog.Log("getBmpFromUrl error: ", "" + e.getMessage());
			}catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}finally {
				// The connection is released on success, on a non-200 response and after a caught
				// exception.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}
		
		// datalength is in kilobytes
		private int getSampleSizeOfDatalength(int datalength) {
			// Maps kilobytes to a sample size; 1200 KB is above 1000 but not above 1500, so it
			// gets 4, while anything above 1500 gets 5.
			int sampleSize = 1;
			if(datalength > Kbyte1500OfBitmapSize){
				sampleSize = 5;
			}else if(datalength > Kbyte1000OfBitmapSize){
				sampleSize = 4;
			}else if(datalength > Kbyte500OfBitmapSize){
				sampleSize = 3;
			}else if(datalength > Kbyte300OfBitmapSize){
				sampleSize = 2;
			}else{
				sampleSize = 1;
			}
			return sampleSize;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			downloadAsyncTasks.add(BitmapDownloaderTask.this);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeDownloadAsyncTask();
		}

		// 从AsyncTask列表中移除这个线程
		public synchronized void removeDownloadAsyncTask() {
			try {
				if (downloadAsyncTasks.contains(BitmapDownloaderTask.this)) {
					DLog.Log("removeDownloadAsyncTask success", "");
					downloadAsyncTasks.remove(BitmapDownloaderTask.this);
					DLog.Log("downloadAsyncTasks.size=", "" + downloadAsyncTasks.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
				DLog.Log("remove AsyncTask failured!", "" + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task is treated as a failure even if a bitmap was decoded.
			if (isCancelled()) {
				bitmap = null;
			}
			long freeMemory = getFreeMemorySize();
			if (bitmap != null) {
				synchronized (sHardBitmapCache) {
					// 只有系统保证有>300M的可用内存
					if (freeMemory > MinimumMegaByteMemoryLimit) {
						sHardBitmapCache.put(mUrl, bitmap);
						DLog.Log("sHardBitmapCache.put", "url = " + mUrl + "  size=" + sHardBitmapCache.size());
					}
				}
				if (mDelegate != null) {
					// 图片下载完成并缓存
					mDelegate.didEndFinishDownload(bitmap);
				}
			} else {
				if (mDelegate != null) {
					mDelegate.didEndFailureDownload();
				}
			}
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with
				// it
				if (this == bitmapDownloaderTask) {
					imageView.setImageBitmap(bitmap);
				}
			}
			removeDownloadAsyncTask();
			// getFreeMemorySize returns 0 on error, which also triggers this purge; clearCache
			// only touches static maps, so a fresh instance suffices.
			if (freeMemory < MinimumMegaByteMemoryLimit) {
				new ImageDownloader().clearCache();
				freeMemory();
			}
			DLog.Log("freeMemory=", freeMemory + "Mb");
		}

		// Copies everything from the input stream to the output stream
		public void copy(InputStream in, OutputStream out) throws IOException {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		}

	}

	/**
	 * Whole megabytes of available system memory, read through the application's current activity.
	 */
	public static long getFreeMemorySize() {
		long freeSize = 0;
		try {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) GSAppDelegate.sharedApplication().mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(info);
			freeSize = info.availMem / MegaByte;// 获得系统可用内存，保存在MemoryInfo对象上
		} catch (Exception e) {
			e.printStackTrace();
		}
		return freeSize;

	}

	public static void freeMemory() {
		// Runs pending finalizers first so objects waiting on them can be collected by the
		// following GC requests.
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

}
