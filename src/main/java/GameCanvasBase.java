/*
 * Provides a full-screen Canvas that runs its own frame loop on a thread: showNotify starts the
 * thread and hideNotify stops it by clearing the reference. Each frame calls the subclass's tick,
 * then repaints, then waits until paint has run drawFrame. getWidth and getHeight report the
 * drawing size given to the constructor, not the device's size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvasBase extends Canvas implements Runnable {
	private volatile Thread sequenceThread = null;
	private volatile boolean frameDrawn = false;
	private int frameMillis = 30;
	private int drawW;
	private int drawH;


	public GameCanvasBase(final int width, final int height) {
		setFullScreenMode(true);
		drawW = width;
		drawH = height;
	}


	public final void showNotify() {
		startThread();
	}


	public final void hideNotify() {
		stopThread();
	}


	public final void startThread() {
		if (sequenceThread == null) {
			sequenceThread = new Thread(this);
			sequenceThread.start();
		}
	}


	public final void stopThread() {
		sequenceThread = null;
	}


	/**
	 * Run the thread
	 */
	public final void run() {
		try {


			int frameCount = 0;
			onStart();
			final Thread thisThread = Thread.currentThread();
			while (sequenceThread == thisThread) {

				final long startTime = System.currentTimeMillis();

				tick(frameCount++);

				frameDrawn = false;
				this.repaint();
				this.serviceRepaints();

				// wait until paint() has drawn this frame, or the thread has been stopped
				while (!frameDrawn && sequenceThread == thisThread) {
					Thread.sleep(5);
				}

				final long end = System.currentTimeMillis();
				if (end - startTime < frameMillis) {
					Thread.sleep(frameMillis - (end - startTime));
				}
			}
			onStop();
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}


	public final void paint(final Graphics g) {
		drawFrame(g, drawW, drawH);
		// Setting this flag releases the wait in run for this frame.
		frameDrawn = true;
	}


	public int getWidth() {
		return drawW;
	}


	public int getHeight() {
		return drawH;
	}


	public void onStart() {
	}


	public void onStop() {
	}


	public abstract void tick(int frameCount);


	public abstract void drawFrame(Graphics g, int w, int h);

}
