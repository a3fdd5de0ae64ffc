/*
 * Runs the game loop on its own thread and feeds it key input. stopGame clears gameThread to end
 * the loop, and pause and resume, also driven by hide and show events, flip suspended and wake the
 * waiting loop. Each frame ticks FixedMath under the canvas lock, repaints, and then sleeps out a
 * frame length that adapts between 12 and 24 fps.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCn
        implements Runnable {

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final synchronized void startGame() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final synchronized void stopGame() {
        // Only the thread stored here keeps looping; notify wakes a waiting loop so that it sees
        // the change.
        gameThread = null;
        notify();
    }

    public static synchronized void pauseGame() {
        suspended = true;
        FixedMath.onPause();
        // Clearing the mask keeps no key held across the pause.
        keyMask = 0;
        FixedMath.setPaused(true);
    }

    public final synchronized void resumeGame() {
        suspended = false;
        notify();
        FixedMath.onResume();
    }

    public final synchronized void paint(Graphics g) {
        FixedMath.paint(g);
    }

    /**
     * When lowFps is set, this returns the measured length of the last frame instead of the target
     * delay.
     */
    public static final int getFrameDelay() {
        return !lowFps ? frameDelay : lastFrameMs;
    }

    public final void run() {
        Thread curThread;
        curThread = Thread.currentThread();
        long currentTimeMillis = System.currentTimeMillis();
        while (curThread == gameThread) {
            // Waits while suspended, and also checks gameThread so that stopGame can end the wait.
            // Both are checked again under the lock, so that a resume or stop just before the wait
            // is not missed.
            while (suspended && curThread == gameThread) {
                synchronized (this) {
                    try {
                      if (suspended && curThread == gameThread)
                        wait();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Suspended can still be set here only after a stop, and continue lets the outer test
            // end the loop.
            if (suspended) {
                continue;
            }
            long newTimeMillis = System.currentTimeMillis();
            // This covers the whole previous frame, its wait included, and after a resume it also
            // covers the paused time.
            lastFrameMs = (int)(newTimeMillis - currentTimeMillis);
            synchronized(this) {
              FixedMath.tick();
            }
            currentTimeMillis = newTimeMillis;
            if (curThread != gameThread) {
              break;
            }
            repaint();
            serviceRepaints();
            long frameTime = System.currentTimeMillis() - newTimeMillis;
            // running average of the frame time in 16.16 fixed point
            smoothedTime += ((frameTime * 65536) - smoothedTime) / fps;
            // Between 41 and 62 ms the rate stays as it is. Example: at 24 fps with a 30 ms
            // average, a 50 ms frame adds 20*65536/24, which brings the average to about 30.8 ms.
            if (smoothedTime>>16 > 62)
            {
                fps = 12;
                frameDelay = 1000 / fps;
            }
            else
                if (smoothedTime>>16 < 41)
                {
                    fps = 24;
                    frameDelay = 1000 / fps;
                }
            // The time spent drawing is subtracted; when nothing is left, the thread only yields.
            long waitMs = lowFps ? 20 : frameDelay;
            waitMs -= frameTime;
            if (waitMs > 0L) {
                try {
                  synchronized (this) {
                    wait(waitMs);
                  }
                } catch (Exception ignored) {
                }
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * Maps game actions to keyMask bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire, and 0 for any
     * other action.
     */
    public static final int mapKeyCode(int keyCode) {
        int action;
        action = FixedMath.canvas.getGameAction(keyCode);
        if (action == UP)
            return 1;
        if (action == DOWN)
            return 2;
        if (action == RIGHT)
            return 8;
        if (action == LEFT)
            return 4;
        if (action == FIRE)
            return 0x10;
        else
            return 0;
    }

    public final synchronized void keyPressed(int keyCode) {
        // These two codes skip the mask and reach onSoftKey as 0 and 1.
        if (keyCode == -6) {
            FixedMath.onSoftKey(0);
            return;
        }
        if (keyCode == -7) {
            FixedMath.onSoftKey(1);
            return;
        } else {
            keyMask |= mapKeyCode(keyCode);
            FixedMath.onKeyPressed(keyCode);
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        keyMask &= ~mapKeyCode(keyCode);
    }


    public final synchronized void hideNotify() {
        pauseGame();
    }

    public final synchronized void showNotify() {
        resumeGame();
    }

    private static volatile Thread gameThread;
    private static volatile boolean suspended;
    public static int keyMask;
    public static int fps = 12;
    private static int frameDelay = 1000 / fps;
    private static int lastFrameMs;
    public static boolean lowFps = false;
    private static int smoothedTime;
}
