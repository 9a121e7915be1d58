package com.caldeto.jssilentcamera.photoThumbnailGrid;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeto.jssilentcamera.R;
import com.caldeto.jssilentcamera.helper.AppConstants;
import com.caldeto.jssilentcamera.helper.FileTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the photos in AppConstants.photoDirPath with multi-select and delete. Grid positions
 * index photoFiles and photoPaths alike, so both must hold the same files in the same order.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ThumbnailGridActivity extends AppCompatActivity
{    
	private String photoDirPath = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private GridView gridView = null;
	private PhotoGridAdapter gridAdapter = null;
	private ArrayList<File> photoFiles = null;
	private ArrayList<String> photoPaths = null;
	/**
	 * Selected grid positions in click order, kept in step with gridAdapter.selectedFlags.
	 */
	private ArrayList<Integer> selectedPositions = null;
    private ArrayList<File> filesToDelete = null;
    private int selectedPosition = 0;
	private File photoDir = null;	
	private ThumbnailLoader<SquareImageView> thumbnailLoader = null;
	private Map<File, Bitmap> thumbnailCache = Collections.synchronizedMap(new HashMap<File, Bitmap>());
	private DeleteFilesTask deleteTask = null;	  
	private boolean selectionMode = false;
	/**
	 * Static so the static DeleteConfirmDialog can post to it; replaced on every onCreate.
	 */
	private static UiHandler uiHandler = null;

	
	public static class DeleteConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {		
		    //get an reference to the parent activity
		    final ThumbnailGridActivity activity = (ThumbnailGridActivity)getActivity();
		    //build the dialog
		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

	        builder.setMessage(getString(R.string.str_confirm_deletion));	      
		    builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//ask the UI handler to delete the selected files
					if(uiHandler != null) {
						Message message = uiHandler.obtainMessage(2);
						uiHandler.sendMessage(message);
					}			
					
					dialog.dismiss();	
				}					    	
	        });
	        
		    builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// close dialog
					dialog.dismiss();	
				}					    	
	        });	  

		    // Back and outside taps can't close it; only Yes (message 2) or Cancel do.
		    builder.setCancelable(false);
	        //return the dialog object
	        return builder.create();		    
		}
	}
	
	
	/*
	 * class for handling messages
	 * from background threads
	 */
	public static class UiHandler extends Handler {
		/**
		 * Static, so every UiHandler dispatches to the activity passed to the most recent
		 * constructor.
		 */
		private static ThumbnailGridActivity activity = null;

		public UiHandler(ThumbnailGridActivity callingActivity) {
			activity = callingActivity;
		}
		
		@Override
		public void handleMessage(Message message) {
			// Message codes: 1 shows the confirmation, 2 deletes the selection, 3 carries the
			// Boolean result in obj.
			switch(message.what) {
				//show confirmation dialog
				case 1:					
					activity.showDeleteConfirmation();
					break;
				//start actual deletion process
				case 2:					
					activity.deleteSelectedFiles();
					break;
				//handle deletion results
				case 3:					
					boolean results = (Boolean)message.obj;
					activity.onDeleteFinished(results);
					break;
				default:
					break;
			}
			super.handleMessage(message);
		}
	}
	
	/*
	 * Loads thumbnail photos
	 */
	public void loadPhotos(File pathName) {	
		
		//stop threads if running
		stopThumbnailLoading();
		
		//clear previous file and path lists
		photoFiles.clear();
		photoPaths.clear();
		
		//un-sorted array for files and directories
		File files[] = pathName.listFiles();
		
		// listFiles gives null for a missing or unreadable directory; the loop then throws, the
		// exception is swallowed and both lists stay empty.
		try {
			for(File photoFile : files) {
				if(photoFile.isFile() && (FileTypeUtils.isImageFile(photoFile.getName()))) {
					photoFiles.add(photoFile);
					photoPaths.add(photoFile.getAbsolutePath());
				}			
			}
		} catch (Exception e) {
		}	
	}	
		
	
	/**
	 * Runs on the UI thread through message 3. On false a toast is shown and the grid lists the
	 * folder again, since it dropped the selected files before the task ran; either way the
	 * selection is cleared.
	 */
	public void onDeleteFinished(boolean deleteResults) {
		
		//delete operation failed!
		if(deleteResults == false) {
			Toast.makeText(this, getString(R.string.str_error_occur_on_delete), Toast.LENGTH_LONG).show();
			loadPhotos(photoDir);
			Collections.sort(photoFiles, new DescendingFileNameComparator());
			Collections.sort(photoPaths, new DescendingStringComparator());
		}
		
		//set deletion task to null
		deleteTask = null;
		
		//clear selection list and files list
		selectedPositions.clear();	
		if(filesToDelete != null) {
			filesToDelete.clear();
		}

		//de-select every item
		for(int i = 0; i < gridAdapter.getCount(); i++) {
				gridAdapter.selectedFlags[i] = false;
		}

		//cue-up thumbnail loading task
	    gridAdapter.notifyDataSetChanged();
		// The delete task stopped the loader, so this starts a new one if photos remain.
		startThumbnailLoading();
		selectionMode = false;	
	}
	
	/**
	 * Precondition: filesToDelete and selectedPositions describe the same cells. The grid lists
	 * are updated here; the files themselves are deleted later by a background task.
	 */
	public void deleteSelectedFiles() {
		/*
		 * remove the deleted files and their paths from thumbnail cache, 
		 * photo adapter, and the list of all photo paths
		 */
		for(int i = filesToDelete.size() - 1; i >= 0; i--) {
			
			thumbnailCache.remove(filesToDelete.get(i));
			gridAdapter.remove(filesToDelete.get(i));		
		}
		
		//sort list of deleted items
		Collections.sort(selectedPositions, new AscendingIntegerComparator());
		
		//remove paths by index in reverse order so the remaining indices stay valid
		for(int i = selectedPositions.size() - 1; i >= 0 ; i--) {			
			// intValue() selects remove(int); the Integer itself would call remove(Object) and
			// match nothing in a list of Strings. Positions arrive in click order, so they were
			// sorted first, e.g. [5, 1, 3] becomes [1, 3, 5] and is removed 5, 3, 1.
			photoPaths.remove(selectedPositions.get(i).intValue());
		}
		
		//kick off deletion process in a background task
		deleteTask = new DeleteFilesTask(uiHandler, getApplicationContext());
		// Its onPreExecute stops the thumbnail loader before any file is deleted.
		deleteTask.execute();
	}
	
	
	public void showDeleteConfirmation() {			
	    DialogFragment deleteDialog = new DeleteConfirmDialog();
	    deleteDialog.show(getFragmentManager(), "Confirm file deletion");
	}
	
	/*
	 * Cue up thumbnail loading task
	 */
    public void startThumbnailLoading()	{

    	// Only a newly created loader returns early; if one already exists, or there are no
    	// photos, the cache is cleared instead.
    	if((photoFiles != null) && (photoFiles.size() > 0)) {
    		if(thumbnailLoader == null) {
    			// Called from the UI thread, so this handler, and every onBitmapLoaded callback,
    			// runs on the main looper.
    			thumbnailLoader = new ThumbnailLoader<SquareImageView>(new Handler(), false);
   
   			 	//get notified when an image has been loaded
   			 	thumbnailLoader.setListener(new ThumbnailLoader.LoadCallback<SquareImageView>() {
   			 		@Override
   			 		public void onBitmapLoaded(SquareImageView imageView, Bitmap bitmap, File file) {
   			 			if(bitmap != null) {
   			 				imageView.setImageBitmap(bitmap);          
   			 				imageView.fadeIn();
   			 				gridAdapter.notifyDataSetChanged();  
   			 				// Cached after display so getView can reuse it without queueing
   			 				// another decode.
   			 				thumbnailCache.put(file, bitmap);
   			 			}
    			 		}
    		 		}
    		 	);        	 			
    			
    			// start() must come before createRequestHandler(), whose getLooper() needs the
    			// running thread's looper.
    			thumbnailLoader.start();
    			thumbnailLoader.createRequestHandler();
    			return;
    		}
        } else {
        	stopThumbnailLoading();
        }
    	//clear thumbnail cache
    	thumbnailCache.clear();
    }
    
    /*
     * stop the background thread if running
     */
    public void stopThumbnailLoading()	{    	
        if(thumbnailLoader != null)	{        		
        		// Pending requests go first so the worker decodes nothing more once it quits.
        		thumbnailLoader.clearQueue();
        		if(thumbnailLoader.quit()) {
        			if(thumbnailLoader != null) {
	            		thumbnailLoader.interrupt();
		    	        try {
		                    thumbnailLoader.join();
		                } catch (InterruptedException e) {
		                } finally {
		                	if(!thumbnailLoader.isAlive()) {
		                		thumbnailLoader = null;
		                	}
		                }
	            	}
        		}           		
        		// Always reset, so the next startThumbnailLoading creates a new thread.
        		thumbnailLoader = null;
        	}        	
    } 


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        //full screen mode - hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	//set activity layout
        setContentView(R.layout.activity_photo_grid_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		//create a UI handler for messages and results from background threads
		uiHandler = new UiHandler(this);
		//photo storage location
		photoDirPath = AppConstants.photoDirPath;
		File photoDir = new File(photoDirPath);
		// Once the directory exists, listFiles in loadPhotos returns an empty array rather than
		// null.
		if(!photoDir.exists()) {
			photoDir.mkdirs();
		}
		//get screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Only the width sets the cell size; see updateCellSize.
    	screenWidth = metrics.widthPixels;
    	screenHeight = metrics.heightPixels; 
		//initialize grid
    	gridView = (GridView)findViewById(R.id.grid_view);
		photoFiles = new ArrayList<File>();
		photoPaths = new ArrayList<String>();
		selectedPositions = new ArrayList<Integer>();
		this.photoDir = new File(photoDirPath);
		TextView emptyView = (TextView)findViewById(R.id.textviewEmpty);
		gridView.setEmptyView(emptyView);
    }
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	//get context menu layout for this activity
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.action_context, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back in selection mode clears the selection instead of leaving the activity.
    	if((keyCode == KeyEvent.KEYCODE_BACK) && (selectionMode == true)) {
    		//exit selection mode
    		selectionMode = false;
    		selectedPositions.clear();	
    		if(filesToDelete != null) {
    			filesToDelete.clear();
    		}
    		//de-select every item
    		for(int i = 0; i < gridAdapter.getCount(); i++) {
   				gridAdapter.selectedFlags[i] = false;
    		}
  		    gridAdapter.notifyDataSetChanged();    		
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean isAllSelected = true;    	
    	switch (item.getItemId()) {
		    //home is pressed
			case android.R.id.home:
				super.onBackPressed();
				return true;
			//select all menu item is pressed
			case R.id.menu_select_all:
				
				// With an empty grid this loop never runs, so isAllSelected stays true and the
				// deselect branch is taken.
				for(int i = 0; i < gridAdapter.getCount(); i++) {
					if(!gridAdapter.selectedFlags[i]) {
						isAllSelected = false;
						break;
					}
				}
				
				//select all items
				if(isAllSelected == false) {
					// Cleared first so no position is added twice.
					selectedPositions.clear();
					for(int i = 0; i < gridAdapter.getCount(); i++) {
						gridAdapter.selectedFlags[i] = true;
						selectedPositions.add(i);
					}
					selectionMode = true;
				//de-select all items if they're all selected
				} else if(isAllSelected == true) {	
					for(int i = 0; i < gridAdapter.getCount(); i++) {
						gridAdapter.selectedFlags[i] = false;
					}					
					selectionMode = false;
					selectedPositions.clear();
					if(filesToDelete != null) {
						filesToDelete.clear();
					}
				}
				
				gridAdapter.notifyDataSetChanged();
				return true;
		    //delete menu item is pressed
			case R.id.menu_delete:
				//get the list of files to be deleted
				if(filesToDelete != null) {
					filesToDelete.clear();
				} else {	
					filesToDelete = new ArrayList<File>();				
				} 
				// The list is rebuilt from selectedFlags on every press, in grid order.
				for(int i = 0; i < gridAdapter.getCount(); i++) {
					if(gridAdapter.selectedFlags[i] == true) {
						filesToDelete.add(gridAdapter.getItem(i));
					} 
				}
				//error messages
				if(photoFiles.size() == 0)	{
					Toast.makeText(this, getString(R.string.str_no_files), Toast.LENGTH_LONG).show();
					return true;
				} else if(photoFiles.size() > 0 && filesToDelete.size() == 0)	{
					Toast.makeText(this, getString(R.string.str_guide_to_select), Toast.LENGTH_LONG).show();
					return true;
				}
				//delete files after prompt for confirmation
				if(uiHandler != null) {
					Message message = uiHandler.obtainMessage(1);
					uiHandler.sendMessage(message);
				}
				return true;		    					    
			default:
				return super.onOptionsItemSelected(item);
    	}
    }
    
    
    @Override
    protected void onPause() {
    	// The loader thread and cached bitmaps are released here; onResume reloads both.
    	stopThumbnailLoading();
    	thumbnailCache.clear();
    	super.onPause();
    }
    
	
	/*
	 * Called after onCreate() is called or the user
	 * is returning to this app
	 */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	//list photo files in storage directory
    	loadPhotos(photoDir);
        
        //sort list of photo paths in the order of the most recent photos first
        Collections.sort(photoFiles, new DescendingFileNameComparator());
        // The viewer gets a grid position as an index into photoPaths, so both lists need one
        // order; files in one directory share a path prefix, so sorting by path and by name agree.
        Collections.sort(photoPaths, new DescendingStringComparator());
    	
    	// Rebuilt on every resume so selectedFlags is sized to the current photo count.
    	gridAdapter = new PhotoGridAdapter(this, R.layout.photo_grid_item, photoFiles);
    	gridAdapter.updateCellSize(screenWidth, screenHeight);
    	//de-select every item
    	for(int i = 0; i < gridAdapter.getCount(); i++) {
    		gridAdapter.selectedFlags[i] = false;
    	}
    	// The new flags start cleared, so selection mode and its positions start over too.
    	selectionMode = false;
    	selectedPositions.clear();
 		gridView.setAdapter(gridAdapter);
 		
		//start loading thumbnails
    	if(photoFiles.size() > 0 && photoPaths.size() > 0) {
    		startThumbnailLoading();
    	} else if(photoFiles.size() == 0) { 
    		//no files: stop the loader and clear the cache
    		stopThumbnailLoading();
    		thumbnailCache.clear();
    		gridAdapter.notifyDataSetChanged();
    	}
       	
    }
    
    

    
    @Override
    protected void onStart() {
        super.onStart();  
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 //load picture viewer if the selection mode is off
				 if(selectionMode == false) {
					 selectedPosition = position;
					 //launch photo viewer
					 Intent intent = new Intent("com.caldeto.jssilentcamera.PhotoViewer.PhotoViewerActivity");
					 intent.putExtra("strSelectedPhotoPosition", selectedPosition);
					 intent.putStringArrayListExtra("strAllPhotoFileNamesArray", photoPaths);
					 startActivity(intent);
				 //otherwise add/remove the selected position in list of selected photos
				 } else if(selectionMode == true) {
					 
					 gridAdapter.toggleSelection(position);
					 
					 // Removing the last selected cell leaves selection mode and clears every
					 // flag.
					 if(selectedPositions.indexOf(position) < 0) {
						 selectedPositions.add(position);
					 } else {
						 // Integer.valueOf makes this remove(Object), removing the position value
						 // rather than the element at that index.
						 selectedPositions.remove(Integer.valueOf(position));
						 if(selectedPositions.size() == 0) {
							 selectionMode = false;
							 selectedPositions.clear();	
							 if(filesToDelete != null) {
								 filesToDelete.clear();
							 }
							 //de-select every item
							 for(int i = 0; i < gridAdapter.getCount(); i++) {
								 gridAdapter.selectedFlags[i] = false;
							} 
						 }	
					 }
					 gridAdapter.notifyDataSetChanged();
				 }				
			 }
        });
        
		//enable multi-select mode
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// A long press enters selection mode and toggles the cell, so a second long press
				// on a selected cell deselects it.
				selectionMode = true;
				gridAdapter.toggleSelection(position);
				
				 if(selectedPositions.indexOf(position) < 0) {
					 selectedPositions.add(position);
				 } else {
					 selectedPositions.remove(Integer.valueOf(position));
					 if(selectedPositions.size() == 0) {
						 selectionMode = false;
						 selectedPositions.clear();		
						 if(filesToDelete != null) {
							 filesToDelete.clear();
						 }			
						 //de-select every item
						 for(int i = 0; i < gridAdapter.getCount(); i++) {
							 gridAdapter.selectedFlags[i] = false;
						} 						 
					 }	
				 }
				 gridAdapter.notifyDataSetChanged();
				 return true;
			}
		});
        
    }

    /**
     * Count and items come straight from photoFiles, so changes to that list show after
     * notifyDataSetChanged.
     */
    public class PhotoGridAdapter extends ArrayAdapter<File>
    {
    	private int itemLayoutRes = 0;
    	private List<File> items = null;
        private LayoutInflater inflater = null;
        private int columnWidth = 0;
        private int cellSize = 0;
        private FrameLayout.LayoutParams cellLayoutParams = null;
        private File currentFile = null;
        /**
         * Indexed by grid position and sized once at construction; a larger file count needs a new
         * adapter.
         */
        private boolean selectedFlags[] = null;

        public PhotoGridAdapter(Context context, int layoutRes, ArrayList<File> items)
        {
            super(context,layoutRes,items);
            this.itemLayoutRes = layoutRes;
            this.items = items;   
            this.selectedFlags = new boolean[items.size()];        
            this.inflater = LayoutInflater.from(context);
        }
        
        public void toggleSelection(int position) {
        	selectedFlags[position] = !selectedFlags[position];
        }
  
        public synchronized void updateCellSize(int width, int screenHeight)
        {
            columnWidth = width;
            // Three cells per row: a 1080 px wide screen gives 360 x 360 cells.
            cellSize = columnWidth/3; 
        	cellLayoutParams = new FrameLayout.LayoutParams(cellSize, cellSize);
        }
        
        @Override
        public void remove(File item) {      	
        	photoFiles.remove(item);
        	super.remove(item);
        }
        
        public class ViewHolder {
        	public SquareImageView thumbnail = null;
        }
        
        @Override
        public int getCount() {return photoFiles.size();}
        @Override
        public File getItem(int position) {return photoFiles.get(position);}

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	View curView = null;
        	ViewHolder viewHolder = null;
        	
            if(convertView == null)
            {
            	//initialize viewHolder
            	viewHolder = new ViewHolder();
            	viewHolder.thumbnail = null;
            	//inflate layout for grid cell
                curView = inflater.inflate(itemLayoutRes, parent, false);
                //set imageview reference
                viewHolder.thumbnail = (SquareImageView)curView.findViewById(R.id.thumbnail);   
                //set layout params for grid cell
                viewHolder.thumbnail.setLayoutParams(cellLayoutParams);
                //set view holder
                curView.setTag(viewHolder);                
            } else {
            	curView = convertView;               	
            	viewHolder = (ViewHolder)curView.getTag();
            } 
            
            currentFile = items.get(position);
            // A cached bitmap is used if present; otherwise a placeholder is shown and a decode is
            // queued for this view, replacing any earlier request made for it before it was
            // recycled.
            if(!thumbnailCache.isEmpty() && thumbnailCache.get(currentFile) != null) {            
            	viewHolder.thumbnail.setImageBitmap(thumbnailCache.get(currentFile));
            } else {
            	viewHolder.thumbnail.setImageResource(R.drawable.grid_cell_bg);
            	//send message to handler thread to load the thumbnail for current item
                if(thumbnailLoader != null) {
                	thumbnailLoader.enqueue(viewHolder.thumbnail, currentFile);
                }
            }
            
            // Set or cleared on every bind because a recycled view keeps its previous filter.
            if(selectedFlags[position] == true) {
            	viewHolder.thumbnail.setColorFilter(0x770000ff, PorterDuff.Mode.SRC_ATOP);
            } else {
            	viewHolder.thumbnail.clearColorFilter();
            }
            
            return curView;
        }
        
        
    }
    
    
	
    /**
     * Deletes filesToDelete off the UI thread and reports back through message 3.
     */
    private class DeleteFilesTask extends AsyncTask<Void, Void, Boolean> {
    	private Context context = null;
    	private UiHandler resultHandler = null;  
    	// Copied on the UI thread when the task is made, as Back or "select all" may clear the
    	// activity's list while the task runs.
    	private ArrayList<File> filesToDelete = new ArrayList<File>(ThumbnailGridActivity.this.filesToDelete);
    	
    	public DeleteFilesTask(UiHandler appHandler, Context appContext) {
    		resultHandler = appHandler;
    		context = appContext;
    	}
		
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		protected Boolean doInBackground(Void... params) {
			boolean results = true;
			
			// Works from the end of the list and stops at the first file that can't be deleted;
			// files before it in the list are left in place.
			for(int i = filesToDelete.size() - 1; i >= 0; i--) {				
				results = filesToDelete.get(i).delete();
				if(results != true) {					
					break;
				} else {
					//let the media scanner know about the deleted file
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						MediaScannerConnection.scanFile(context, new String[] { filesToDelete.get(i).getAbsolutePath() }, null, null);
					} 
				}		
			}
			return results;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			//send notification and result data back to UI
			if(resultHandler != null) {
				Message completeMessage = resultHandler.obtainMessage(3);
				completeMessage.obj = success;
				resultHandler.sendMessage(completeMessage);
			}
		}
		
		@Override
		protected void onPreExecute() {
			//stop thumbnail loader thread
			stopThumbnailLoading();
			super.onPreExecute();
		}
    }

	
	public static class AscendingIntegerComparator implements Comparator<Integer> {   	 
	    @Override
	    public int compare(Integer a, Integer b) {
	    	// Compares without subtraction, so values near Integer.MIN_VALUE or MAX_VALUE can't
	    	// overflow.
	    	return a < b ? -1 : a > b ? 1 : 0;
	    }
	}
	

	
	public static class DescendingStringComparator implements Comparator<String> {
		@Override
		public int compare(String a, String b) {
			// Reverse, case-insensitive: "b.jpg" sorts before "A.jpg".
			return b.toLowerCase().compareTo(a.toLowerCase());
		}
	}
	
	public static class DescendingFileNameComparator implements Comparator<File> {
		@Override
		public int compare(File a, File b) {
			return b.getName().toLowerCase().compareTo(a.getName().toLowerCase());
		}
	}
		
}
