/*
 * Builds the intent that opens a camera app in still-image mode. The constructor keeps nothing
 * from its context.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

public class StillCameraController {

    public StillCameraController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }
}
