package camera;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Camera capture for the picker. The output file goes to cacheDir/camera and is handed to the
 * camera app through the app's FileProvider ("<package>.fileprovider").
 */
public final class CameraHelper {

    /** A prepared capture: the file the camera writes and the uri it was given. */
    public static final class PendingCapture {
        public final File file;
        public final Uri uri;
        public final boolean video;

        PendingCapture(File file, Uri uri, boolean video) {
            this.file = file;
            this.uri = uri;
            this.video = video;
        }
    }

    private CameraHelper() {
    }

    /** The device has a camera and some camera app answers the capture intent. */
    public static boolean isCaptureSupported(Context context, boolean video) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && intent.resolveActivity(pm) != null;
    }

    /** A capture intent needs CAMERA granted once the app's manifest declares it. */
    public static boolean needsCameraPermission(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) return false;
            for (String p : info.requestedPermissions) {
                if (Manifest.permission.CAMERA.equals(p)) return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /** The file is not created here, so a length above zero later means the camera wrote it. */
    public static PendingCapture prepareCapture(Context context, boolean video) throws IOException {
        File dir = new File(context.getCacheDir(), "camera");
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, "mp_cam_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return new PendingCapture(file, uri, video);
    }

    public static Intent buildCaptureIntent(PendingCapture capture) {
        Intent intent = new Intent(capture.video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capture.uri);
        // The ClipData carries the grant to the camera app along with the flags.
        intent.setClipData(ClipData.newRawUri("output", capture.uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
