/*
 * Runs without a layout. It opens the system content picker at once, copies the chosen image's
 * bytes into the app's private directory, and closes whether or not the copy succeeded.
 */
package com.talvelor.background;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.R;
import com.talvelor.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image and saves it as the panel background, imageDir/backgroundImageName.
 * The wallpaper-updated flag makes the service load it the next time the panel opens.
 */
public class WallpapersActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the fixed request code, so onActivityResult can match the picker's result.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, skips the copy but still reaches finish.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Overwrites any earlier background at the same path. getDir creates the private
            // directory if it does not exist yet.
            File file = new File(getDir("imageDir", MODE_PRIVATE), getString(R.string.backgroundImageName));
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // The flag is set only after every byte has been written. A failed copy leaves the
                // flag as it was, though the file may be partly written.
                Constants.setWallpaperUpdated(this, true);
            } catch (Exception e) {
                // Any failure is only logged and the activity still finishes, including a null
                // stream from the resolver, which fails at the first read.
                e.printStackTrace();
            }
        }
        finish();
    }
}
