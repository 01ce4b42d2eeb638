/*
 * Holds one camera at a time behind a singleton. The last requested size, frame rate, facing and
 * target are kept in fields, and every public call that changes them goes through open(), which
 * releases the old camera and opens a fresh one. setPreviewTarget takes the size and rate from the
 * CameraFilter's engine and wires the texture's frame callback to that filter. startPreview,
 * switchCamera and the dual-camera call only change the kept settings. The query and torch methods
 * read or write the open camera's Parameters and fall back to defaults when none is open.
 */
package com.drarorix.videoengine;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;

import com.drarorix.videoengine.filters.CameraFilter;
import com.drarorix.videoengine.filters.EngineContext;
import com.drarorix.videoengine.utils.Log2;

import java.io.IOException;
import java.util.Collections;

/**
 * The camera (android.hardware.Camera): its calls run on the camera's own thread, through post().
 * The preview goes into the target SurfaceTexture at the size and frame rate last asked for, from
 * the front camera unless another facing is asked for.
 */
public class CameraInterface {
    /** How the preview size is picked; no mode is named, so the nearest size is taken. */
    public enum CameraResolutionMode {
    }

    /**
     * Built at class load. Its constructor starts the camera thread, which nothing in this class
     * quits.
     */
    private static final CameraInterface sInstance = new CameraInterface();

    private final Handler handler;
    private Camera camera;
    /**
     * Stays null until setPreviewTarget. Until then, open() sets the parameters but starts no
     * preview.
     */
    private SurfaceTexture target;
    private CameraUtils.CameraFacing facing = CameraUtils.CameraFacing.FacingFront;
    /**
     * A width or height of 0 or less leaves the camera's default preview size.
     */
    private int width;
    private int height;
    /**
     * Frames per second. open() picks a supported range only if that range holds this value.
     */
    private int fps;

    private CameraInterface() {
        HandlerThread thread = new HandlerThread("Camera");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static CameraInterface getInstance() {
        return sInstance;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * The preview goes into texture from now on, at the preview size and frame rate of the filter's
     * session, and its frames are announced to the filter; the camera is opened anew for it.
     */
    public void setPreviewTarget(SurfaceTexture texture, CameraFilter filter) {
        EngineContext engine = filter.getEngineContext();
        width = engine.getPreviewSize().getWidth();
        height = engine.getPreviewSize().getHeight();
        fps = engine.getPreviewFps();
        target = texture;
        // From here on, each new frame reaches the filter's onFrameAvailable.
        texture.setOnFrameAvailableListener(filter);
        // The facing is kept, so an earlier switchCamera still applies.
        open();
    }

    /** Mirroring is the renderer's (VideoLiveSession.setMirror). */
    public void startPreview(int width, int height, int fps, CameraUtils.CameraFacing facing, boolean mirror,
                             CameraResolutionMode mode) {
        // mirror and mode are not stored; only the size, rate and facing reach open().
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.facing = facing;
        open();
    }

    public void changePreviewParameter(int width, int height, int fps, CameraUtils.CameraFacing facing,
                                       CameraResolutionMode mode) {
        // The false mirror has no effect, because startPreview ignores it.
        startPreview(width, height, fps, facing, false, mode);
    }

    /** Stops the preview and releases the camera. */
    public void stopPreview() {
        if (camera != null) {
            // Setting camera to null makes the query methods return their defaults and makes a
            // second stopPreview do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        // Toggles between the two facings, then reopens with the same size, rate and target.
        facing = facing == CameraUtils.CameraFacing.FacingFront ? CameraUtils.CameraFacing.FacingBack
                : CameraUtils.CameraFacing.FacingFront;
        open();
    }

    /**
     * The second camera has no filter to draw into in this engine: the main camera's preview runs
     * at the size asked for.
     */
    public void startDualCameraLive(int width, int height, int fps, DualCameraConfig config) {
        // config is not read, and the current facing is kept.
        startPreview(width, height, fps, facing, false, null);
    }

    public void closeDualCamera() {
        stopPreview();
    }

    /**
     * Focuses and meters on the touched point, the event's coordinates taken over a view of the
     * preview's size.
     */
    public void handleFocusMetering(MotionEvent event) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        // Maps the touch into the camera's -1000..1000 area space. With a 1280x720 preview, a
        // touch at (640, 360) gives (0, 0), and a touch at (1280, 0) gives (1000, -1000), which is
        // then clamped to (900, -900). The ±900 clamp keeps the 200-wide square inside the range:
        // x=900 gives 800..1000.
        int x = Math.max(-900, Math.min(900, (int) (event.getX() * 2000 / size.width) - 1000));
        int y = Math.max(-900, Math.min(900, (int) (event.getY() * 2000 / size.height) - 1000));
        // 1000 is the top of Camera.Area's 1..1000 weight range.
        Camera.Area area = new Camera.Area(new Rect(x - 100, y - 100, x + 100, y + 100), 1000);
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(area));
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(Collections.singletonList(area));
        }
        camera.setParameters(parameters);
        camera.autoFocus(null);
    }

    public CameraUtils.CameraFacing getCameraFacing() {
        return facing;
    }

    /** The preview's size, or null while no camera is open. */
    public Camera.Size getPreviewSize() {
        // Read from the camera's Parameters, so it is the size open() actually chose, which can
        // differ from width and height.
        return camera != null ? camera.getParameters().getPreviewSize() : null;
    }

    /** Whether the torch is on. */
    public boolean queryBool() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /** The zoom step. */
    public int queryInt() {
        return camera != null ? camera.getParameters().getZoom() : 0;
    }

    /** The zoom ratio of zoom step index (1 for none). */
    public float queryFloat(int index) {
        // Zoom ratios are listed in hundredths, so 250 gives 2.5. index must lie within the list,
        // which has getMaxZoom()+1 entries.
        return camera != null ? camera.getParameters().getZoomRatios().get(index) / 100f : 1f;
    }

    /** Turns the torch on or off. */
    public void setFlag(boolean torch) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Opens the camera of the facing (the first camera when none has it), at the nearest preview
     * size and a frame rate range that holds fps, and previews into the target if there is one.
     */
    private void open() {
        // Releases any open camera first, so only one camera is held at a time.
        stopPreview();
        int wanted = facing == CameraUtils.CameraFacing.FacingFront ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera with the wanted facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // The nearest size is chosen by pixel count alone, not by aspect ratio. Asking for
            // 1000x1000 (1000000 pixels), 1280x720 (difference 78400) beats 1920x1080 (difference
            // 1073600). On a tie, the earlier size in the list stays.
            if (width > 0 && height > 0) {
                Camera.Size best = null;
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (best == null || Math.abs(size.width * size.height - width * height)
                            < Math.abs(best.width * best.height - width * height)) {
                        best = size;
                    }
                }
                parameters.setPreviewSize(best.width, best.height);
            }
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                // Ranges are in frames per second times 1000, so fps 30 becomes 30000, which a
                // range of [15000, 30000] holds. The first range that holds it is used; if none
                // does, the camera's default range stays.
                if (range[0] <= fps * 1000 && fps * 1000 <= range[1]) {
                    parameters.setPreviewFpsRange(range[0], range[1]);
                    break;
                }
            }
            camera.setParameters(parameters);
            // Without a target, the camera is opened and configured but shows nothing until
            // setPreviewTarget.
            if (target != null) {
                camera.setPreviewTexture(target);
                camera.startPreview();
            }
            Log2.info(this, "[Camera]open " + id + " " + facing + " preview " + parameters.getPreviewSize().width + "x"
                    + parameters.getPreviewSize().height);
        } catch (IOException | RuntimeException e) {
            Log2.error(this, "[Camera]open failed: " + e);
            // An IOException from setPreviewTexture or a RuntimeException from the camera is
            // logged. Whatever was opened is then released, so camera ends up null.
            stopPreview();
        }
    }
}
