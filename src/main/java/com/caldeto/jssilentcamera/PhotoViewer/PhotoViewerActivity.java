package com.caldeto.jssilentcamera.PhotoViewer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the photo that was tapped in the thumbnail grid. The grid passes every photo path in grid
 * order and the tapped position.
 */
public class PhotoViewerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int position = getIntent().getIntExtra("strSelectedPhotoPosition", 0);
        ArrayList<String> photoPaths = getIntent().getStringArrayListExtra("strAllPhotoFileNamesArray");

        ImageView photoView = new ImageView(this);
        photoView.setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(position)));
        setContentView(photoView);
    }
}
