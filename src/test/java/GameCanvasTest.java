/*
 * Runs the real MIDlet and its game loop, so each check waits in wall-clock time rather than
 * counting steps. It drives, pauses, suspends and resumes the app, and checks that motion starts,
 * stops and starts again. Because FixedMath keeps all game state in statics, this test shares its
 * world with any other test in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with no window, through the test's own class loader, and
 * plays it through the canvas's key handlers while its loop runs.
 */
public class GameCanvasTest {
    private static final int PX = 65536;

    @Test
    public void midletRunsTheLoopAndTheCanvasHandlesKeys() throws Exception {
        // Resets the static world first, so earlier tests in the same JVM do not set where the
        // bike starts.
        FixedMath.restart();
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        // startApp stores the canvas here, so the test reaches the same instance the loop paints.
        GameCanvas canvas = (GameCanvas) FixedMath.canvas;
        try {
            int x = FixedMath.frame.position.xCoord;
            // Code -1 is expected to set bit 1, the up key that drives the rear wheel, and one
            // second of loop steps must carry the frame over 20 px.
            canvas.keyPressed(-1);
            assertEquals(1, GameCanvas.keyMask);
            Thread.sleep(1000);
            assertTrue(FixedMath.frame.position.xCoord > x + 20 * PX);

            // Code -6 is expected to toggle pause, after which tick returns at once and the frame
            // stays where it is.
            canvas.keyPressed(-6);
            assertTrue(FixedMath.paused);
            x = FixedMath.frame.position.xCoord;
            Thread.sleep(300);
            assertEquals(x, FixedMath.frame.position.xCoord);

            // pauseApp must clear the held keys. The second startApp must resume the existing
            // canvas, not rebuild it, before code -5 unpauses the game.
            FixedMath.midlet.pauseApp();
            assertEquals(0, GameCanvas.keyMask);
            FixedMath.midlet.startApp();
            canvas.keyPressed(-5);
            assertFalse(FixedMath.paused);
            canvas.keyPressed(-1);
            Thread.sleep(500);
            assertTrue(FixedMath.frame.position.xCoord > x + 10 * PX);
        } finally {
            // Stops the loop even when an assertion fails, so its thread does not outlive the
            // test.
            FixedMath.midlet.destroyApp(true);
        }
    }
}
