/*
 * Runs a looper thread that creates an EGL display, context and 1x1 pbuffer before its loop
 * begins, and tears them down after the loop ends. Callers queue GL work with post(), which fails
 * until startAndWait() has built the handler; addFilter() starts the thread on first use. When the
 * loop quits, run() deInits every added filter while the context is still current, then releases
 * the EGL objects.
 */
package com.drarorix.videoengine.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import com.drarorix.videoengine.filters.BaseFilter;
import com.drarorix.videoengine.utils.Log2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The thread that owns the engine's GL context (OpenGL ES 2 on a 1x1 pbuffer): every GL call runs
 * on it, through post(). The filters added to it are deInit'd on it when it ends.
 */
public class RenderThread extends HandlerThread {
    private volatile Handler handler = null;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private final List<BaseFilter> filters = new CopyOnWriteArrayList<>();

    public RenderThread(String name) {
        super(name);
    }

    /**
     * Starts the thread and returns once it takes work.
     */
    public void startAndWait() {
        start();
        // getLooper() blocks until the looper is prepared, and onLooperPrepared runs before the
        // loop starts, so the context is current before any posted work runs.
        handler = new Handler(getLooper());
    }

    public boolean post(Runnable r) {
        Handler h = handler;
        // Returns false while the handler is unset or once the looper has quit; the runnable is
        // then dropped.
        return h != null && h.post(r);
    }

    /**
     * The first filter starts the thread.
     */
    public void addFilter(BaseFilter filter) {
        filters.add(filter);
        if (getState() == State.NEW) {
            startAndWait();
        }
    }

    public boolean isCurrentThread() {
        return Thread.currentThread() == this;
    }

    /**
     * Work already posted runs first. Called from another thread, it returns once the thread has
     * ended.
     */
    public void quitAndWait() {
        quitSafely();
        // A thread joining itself would never return, so on the render thread this only asks its
        // looper to quit.
        if (!isCurrentThread()) {
            try {
                join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns without the thread having
                // ended.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    protected void onLooperPrepared() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes to index 0 and the minor version to index 1 of the same array.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            Log2.error(this, "eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    @Override
    public void run() {
        super.run();
        // Filters are deInit'd before the context is unbound, because their GL deletes need a
        // current context.
        for (BaseFilter filter : filters) {
            filter.deInit();
        }
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
