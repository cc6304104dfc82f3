/*
 * Shows a live camera preview and saves each captured photo as a JPEG in the public DCIM
 * directory. It then asks the media scanner to index the new file. The CameraView is bound to this
 * activity's lifecycle. The capture button only calls takePicture, and the result arrives later in
 * the listener. The listener writes the file and sends the scan broadcast once the write has
 * finished.
 */
package com.obrania.tingshudaren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.example.threelibrary.AppApplication;
import com.example.threelibrary.util.TrStatic;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;

public class CameraActivity extends LocationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        Minit(this);

        final CameraView camera = findViewById(R.id.camera);
        // Binding to the lifecycle lets the view open the camera when the screen becomes active
        // and release it when it stops, with no manual start or stop calls.
        camera.setLifecycleOwner(this);
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // DCIM is created with mkdir when absent. mkdir makes only the last path level, so
                // its parent must already exist.
                File sampleDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File absoluteFile = sampleDir.getAbsoluteFile();
                if (!absoluteFile.exists()) {
                    absoluteFile.mkdir();
                }

                // The file name is the capture time in milliseconds. For example, a capture at
                // millisecond value 12345 gives 12345.jpg. Two captures in the same millisecond
                // would get the same name.
                String currentTimeMillis = System.currentTimeMillis()+".jpg";

                final File outFile = new File(absoluteFile, currentTimeMillis);
                // toFile writes in the background and calls onFileReady when done. The scan
                // broadcast is sent only after that, so the scanner sees a finished file.
                result.toFile(outFile, new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        TrStatic.showToast("onFileReady");
                        // file 已经保存到指定目录中，可以直接使用了
                        AppApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
                    }
                });
            }

            // Video results are not handled. This screen only takes pictures.
            @Override
            public void onVideoTaken(VideoResult result) {

            }
        });

        // takePicture starts the capture and returns at once. The saving happens afterwards in
        // onPictureTaken.
        findViewById(R.id.capturePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.takePicture();
            }
        });

    }

    @Override
    public void dobusiness(final Context mContext, int flag) {

    }

}
