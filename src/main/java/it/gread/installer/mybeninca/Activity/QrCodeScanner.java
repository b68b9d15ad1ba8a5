/*
 * Opens the back camera while the activity is resumed and the camera permission is held, and shows
 * its preview on the layout's SurfaceView. The preview needs both an open camera and an existing
 * surface, so startCamera and surfaceCreated each start it when the other has already happened.
 * Frames arrive through a one-shot callback that onPreviewFrame re-arms after every frame without
 * a code. The first decoded text sets found, becomes the activity result and closes the screen.
 * onPause releases the camera and onResume reopens it, and a refused permission closes the screen
 * with RESULT_CANCELED.
 */
package it.gread.installer.mybeninca.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import mellebex.benincaInstaller.R;

import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;

/**
 * Reads a QR code from the camera preview and returns its text in the "QRCODE_RESULT" extra with
 * RESULT_OK. Preview frames are taken one at a time, so a frame is only requested again after the
 * previous one was decoded without a code.
 */
public class QrCodeScanner extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Extra key under which onFrame puts the decoded text; callers read the result with the same
     * key.
     */
    public static final String QRCODE_RESULT = "QRCODE_RESULT";
    /**
     * Request code of the camera permission request; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_CAMERA = 1;

    TextView lblAction, backicon, txPlus;
    SurfaceView surfaceView;
    SurfaceHolder holder;
    Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startCamera starts the preview only
     * while it is true.
     */
    boolean surfaceReady = false;
    /**
     * Becomes true on the first decoded code and is never cleared, so frames delivered before the
     * camera is released are ignored.
     */
    boolean found = false;
    /**
     * Preview frame size read when the camera is opened; decodeFrame needs it because the frame
     * bytes carry no dimensions.
     */
    int previewWidth, previewHeight;
    /**
     * One reader is reused for every frame; decodeFrame resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        setUpGui();

        surfaceView = (SurfaceView) findViewById(R.id.camera);
        holder = surfaceView.getHolder();
        holder.addCallback(this);

        // Before Android 6 the permission is granted at install. From Android 6 on it is requested
        // here, and startCamera then runs from onRequestPermissionsResult once granted, since
        // onResume skips it while the permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApiModelHelper.checkPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ApiModelHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ApiModelHelper.checkPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Functions.sendToastError(this, getResources().getString(R.string.noPermissionQRCode));
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void startCamera() {
        // Both onResume and a granted permission can call this, and the guard keeps a second call
        // from opening the camera twice.
        if (camera != null)
            return;
        try {
            // Camera.open() opens the first back-facing camera and returns null on a device
            // without one, which leaves the screen with no preview.
            camera = Camera.open();
            if (camera == null)
                return;
            Camera.Parameters parameters = camera.getParameters();
            // Continuous-picture focus is chosen only when the camera lists it; otherwise the
            // camera keeps its default focus mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // When the surface does not exist yet, surfaceCreated starts the preview instead.
            if (surfaceReady)
                startPreview();
        } catch (Exception e) {
            if (ConstantsGlobal._LOG)
                Log.d("qrcode", e.toString());
            // Releases a half-opened camera and clears the field, so the next onResume can try
            // again.
            stopCamera();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview is rotated; the bytes handed to onPreviewFrame keep the
            // sensor orientation, which the QR reader decodes anyway.
            camera.setDisplayOrientation(displayOrientation());
            // Asks for exactly one frame; onPreviewFrame asks again after a frame without a code,
            // so frames are never decoded in parallel.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            if (ConstantsGlobal._LOG)
                Log.d("qrcode", e.toString());
        }
    }

    private void stopCamera() {
        if (camera != null) {
            try {
                // Errors from stopping the preview are swallowed so that release always runs and
                // the camera is freed.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.release();
            // Null lets startCamera open a fresh camera on the next resume.
            camera = null;
        }
    }

    /**
     * Rotation that shows the back camera's picture upright on the current display.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90)
            degrees = 90;
        else if (rotation == Surface.ROTATION_180)
            degrees = 180;
        else if (rotation == Surface.ROTATION_270)
            degrees = 270;
        // With a sensor orientation of 90 this gives (90 - 0 + 360) % 360 = 90 in portrait
        // (ROTATION_0) and (90 - 90 + 360) % 360 = 0 at ROTATION_90; adding 360 keeps the result
        // non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the preview stops here; the camera stays open until onPause, and surfaceCreated
        // restarts the preview on the same camera.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A null buffer, or a frame after a code was found, is dropped without re-arming, which
        // ends the frame loop; the camera check skips re-arming once stopCamera has released it.
        if (found || data == null)
            return;
        // The default preview format is NV21, whose first width*height bytes are the luminance.
        if (!onFrame(data, previewWidth, previewHeight) && camera != null)
            camera.setOneShotPreviewCallback(this);
    }

    /**
     * Decodes one frame and, when it holds a QR code, returns its text to the caller and closes.
     * Returns whether a code was found.
     */
    public boolean onFrame(byte[] nv21, int width, int height) {
        String text = decodeFrame(nv21, width, height);
        if (text == null)
            return false;
        // found is set before finish so any frame still queued does not produce a second result.
        found = true;
        Intent result = new Intent();
        result.putExtra(QRCODE_RESULT, text);
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    /**
     * Decodes a QR code from an NV21 frame (luminance plane first). Returns its text, or null when
     * the frame holds no readable code.
     */
    public String decodeFrame(byte[] nv21, int width, int height) {
        // Uses the first width*height bytes as luminance, crops the whole frame (offset 0,0, full
        // size) and does not mirror it; a 640x480 frame reads bytes 0..307199.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // decode throws a ReaderException subclass when no code is located or the code fails
            // its checks, and that case becomes null.
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting in finally clears any state the reader keeps from this attempt before the
            // next frame.
            reader.reset();
        }
    }

    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The title and back icon views come from this custom action bar layout and are found
        // below through the activity.
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(R.string.title_activity_qrcodescanner);
        backicon = (TextView) findViewById(R.id.back);
        txPlus = (TextView) findViewById(R.id.txPlus);
        // The plus button of the shared action bar layout has no use on this screen.
        txPlus.setVisibility(View.GONE);

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(font);
        // The back icon finishes without setting a result, so the caller gets RESULT_CANCELED.
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
