/*
 * Runs a fixed-rate frame loop on its own thread for a full-screen canvas. Each frame calls the
 * subclass's updateFrame with a counter, requests a repaint, waits until paint has run
 * paintContent, then sleeps out the rest of the 40 ms frame delay. The loop starts when the canvas
 * is shown and stops when it is hidden, by comparing loopThread with the running thread. Width and
 * height come from the constructor rather than from the display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas implements Runnable {
    /**
     * Clearing it makes the running loop exit after its current frame and then call onStop.
     */
    private volatile Thread loopThread = null; // thread that drives the loop
    private volatile boolean frameDone = false; // true after a paint has finished
    private int frameDelayMs = 40; // target delay between frames (milliseconds)
    private int canvasWidth; // cached screen width
    private int canvasHeight; // cached screen height

    public GameCanvas(final int width, final int height) { // constructor: store size and enable fullscreen
        setFullScreenMode(true);
        canvasWidth = width;
        canvasHeight = height;
    }

    public final void showNotify() { // framework: start loop when shown
        startLoop();
    }

    public final void hideNotify() { // framework: stop loop when hidden
        stopLoop();
    }

    public final void startLoop() { // start loop thread
        if (loopThread == null) {
            loopThread = new Thread(this);
            loopThread.start();
        }
    }

    public final void stopLoop() { // stop loop thread
        loopThread = null;
    }

    public final void run() { // main loop: calls onStart, updateFrame, paintContent, onStop
        try {
            long startTime;
            int frameCounter = 0;
            onStart();
            final Thread thread = Thread.currentThread();
            // The loop ends as soon as loopThread no longer refers to this thread.
            while (loopThread == thread) {
                startTime = System.currentTimeMillis();
                updateFrame(frameCounter++);
                // Cleared before the repaint, so the wait below ends only once this frame's paint
                // has run, or once the loop has been stopped.
                frameDone = false;
                repaint();
                serviceRepaints();
                while (!frameDone && loopThread == thread) { // wait in 5ms steps until the frame has been painted
                    Thread.sleep(5);
                }
                long endTime;
                // For example, a frame that took 15 ms sleeps another 25 ms, and frames longer
                // than the delay do not sleep.
                if ((endTime = System.currentTimeMillis()) - startTime < frameDelayMs) { // sleep until the frame time has elapsed
                    Thread.sleep(frameDelayMs - (endTime - startTime));
                }
            }
            onStop();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(final Graphics graphics) { // framework: paint content
        paintContent(graphics,canvasWidth,canvasHeight);
        // Tells run that this frame has been drawn.
        frameDone = true;
    }

    /**
     * Returns the size given to the constructor; NoticeBoard uses it to space panels and scroll
     * steps.
     */
    public int getWidth() {
        return canvasWidth;
    }

    public int getHeight() {
        return canvasHeight;
    }

    public void onStart() { }

    public abstract void updateFrame(final int frameCounter);

    public abstract void paintContent(final Graphics g, final int w, final int h);

    public void onStop() { }
}
