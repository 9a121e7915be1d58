package com.caldeto.jssilentcamera.photoThumbnailGrid;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*
 * HandlerThread based worker that keeps a map of targets to image files,
 * decodes low-res bitmaps on its own looper and hands each result back
 * to the caller through the response handler and the listener.
 */
public class ThumbnailLoader<Handle> extends HandlerThread 
{	
	//message code for loading a thumbnail
	private static final int LOAD_THUMBNAIL = 0;
	//handler refs
	Handler responseHandler;
	/**
	 * Set by createRequestHandler; enqueue and clearQueue need it set.
	 */
	Handler requestHandler;
	//thread-safe map of image references and file paths
	Map<Handle,File> pendingFiles = Collections.synchronizedMap(new HashMap<Handle,File>());
	//reference to callback method for caller thread	
	LoadCallback<Handle> listener = null;
	
	//prototype of the callback method
	public interface LoadCallback<Handle> 
	{
		void onBitmapLoaded(Handle target, Bitmap targetBitmap, File file);
	}
	
	//constructor - takes reference to a handler in the main thread;
	//the second argument is not used
	public ThumbnailLoader(Handler responseHandler, boolean isFragments)
	{
		super("ThumbnailDownloader");
		this.responseHandler = responseHandler;
	}
	
	//decodes the target's file into a down-sampled bitmap and posts
	//a runnable to apply it in the UI thread
	private synchronized void loadBitmap(final Handle target)
	{				
		// The map keeps only the latest file per target, so older messages for the same target
		// decode that latest file.
		final File file = pendingFiles.get(target);		
		if(file == null) {return;}
		final Bitmap bitmap;
		
        //decode the file at a quarter of its size
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Each side is divided by 4, e.g. 4000x3000 decodes to 1000x750; RGB_565 uses two bytes
    	// per pixel, about 1.5 MB.
    	options.inSampleSize = 4;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	options.inJustDecodeBounds = false;
    	// decodeFile returns null for an unreadable file, and the null still reaches the listener.
    	bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
       	    			
		//create a runnable to let imageView in UI thread know about the loaded bitmap
		responseHandler.post(new Runnable()	{
				@Override
				public void run() {
					//skip if the target has since been assigned another file
					if(pendingFiles.get(target) != file) {
						return;
					}
					//discard reference of current handle (image view) and call callback
					pendingFiles.remove(target);
					// setListener must have been called before the first result is posted.
					listener.onBitmapLoaded(target, bitmap, file);					
				}
			}
		);
	}
	
	public void clearQueue()	{
		// Results already posted then fail the check in run(), since their targets are gone from
		// the map.
		requestHandler.removeMessages(LOAD_THUMBNAIL);
		pendingFiles.clear();
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onLooperPrepared()	{
	}

	//stores listener reference passed as argument from caller thread
	public void setListener(LoadCallback<Handle> listener) {
		this.listener = listener;
	}
	
	//method used by caller thread
	//queues a thumbnail load on the worker thread
	public void enqueue(Handle imageView, File file)	{
		pendingFiles.put(imageView, file);
		// The map entry is written before the message, so the worker finds the file unless the
		// queue is cleared in between.
		requestHandler.obtainMessage(LOAD_THUMBNAIL, imageView).sendToTarget();
	}
	
	@SuppressLint("HandlerLeak")
	public void createRequestHandler() {
		//create a request handler tied to worker thread's looper
		requestHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == LOAD_THUMBNAIL) {
					@SuppressWarnings("unchecked")
					Handle imageView = (Handle)msg.obj;
					loadBitmap(imageView);
				}
			}
		};
	}
}
