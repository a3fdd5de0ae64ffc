/*
 * Plays the game without a canvas by setting the key mask and calling tick directly, so each check
 * is deterministic. The key bits are 1 for up, 2 for down, 4 for left and 8 for right, as control
 * reads them. Each tick runs at least one physics step, and each test starts from a freshly built
 * world.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
    private static final int PX = 65536;

    @Before
    public void newWorld() {
        // restart leaves paused and the key mask alone, so both are cleared here to keep state
        // from leaking in from another test.
        FixedMath.restart();
        FixedMath.setPaused(false);
        GameCanvas.keyMask = 0;
    }

    /**
     * control reads keyMask on every physics step, so the keys stay held for all n ticks.
     */
    private static void ticks(int keys, int n) {
        GameCanvas.keyMask = keys;
        for (int i = 0; i < n; i++) {
            FixedMath.tick();
        }
    }

    @Test
    public void holdingUpDrivesTheBikeRight() {
        int x = FixedMath.frame.position.xCoord;
        ticks(1, 30);
        assertTrue(FixedMath.frame.position.xCoord > x + 30 * PX);
    }

    @Test
    public void downSlowsAMovingBike() {
        // Both runs start from a restarted world and drive the same 20 ticks, so both reach the
        // same x. That lets the braked run be measured from the x taken in the first run.
        ticks(1, 20);
        int x = FixedMath.frame.position.xCoord;
        ticks(0, 10);
        int coasted = FixedMath.frame.position.xCoord - x;
        FixedMath.restart();
        ticks(1, 20);
        ticks(2, 10);
        int braked = FixedMath.frame.position.xCoord - x;
        assertTrue(braked < coasted / 2);
    }

    @Test
    public void leftAndRightLeanTheRider() {
        // Left moves lean toward 0 by at most 3277 per step, so from 32768 it reaches full lean
        // back after 10 steps, well within 20 ticks.
        ticks(4, 20);
        assertTrue(FixedMath.head.position.xCoord < FixedMath.frame.position.xCoord - 4 * PX);
        ticks(8, 20);
        assertTrue(FixedMath.head.position.xCoord > FixedMath.frame.position.xCoord + 4 * PX);
    }

    @Test
    public void headHittingTheFloorCrashesAndAKeyRestarts() {
        // Turns the bike upside down above the floor.
        int cx = FixedMath.frame.position.xCoord;
        for (int i = 0; i < FixedMath.balls.length; i++) {
            Ball ball = FixedMath.balls[i];
            // Mirrors each ball about the frame's x and flips its y about 35 px, so the head ends
            // up lowest. Setting prevPosition to the same point starts the wreck with no velocity.
            ball.position.xCoord = ball.prevPosition.xCoord = 2 * cx - ball.position.xCoord;
            ball.position.yCoord = ball.prevPosition.yCoord = 70 * PX - ball.position.yCoord;
        }
        ticks(1, 30);
        assertTrue(FixedMath.crashed);
        // With the game not paused and crashed set, any key calls restart, which puts the head
        // back at its starting height above 40 px.
        FixedMath.onKeyPressed(-5);
        assertFalse(FixedMath.crashed);
        assertTrue(FixedMath.head.position.yCoord > 40 * PX);
    }

    @Test
    public void pausedGameStandsStillUntilAKey() {
        // Soft key 0 toggles paused. While paused, tick returns before any step, and the next
        // ordinary key unpauses.
        FixedMath.onSoftKey(0);
        int x = FixedMath.frame.position.xCoord;
        ticks(1, 10);
        assertEquals(x, FixedMath.frame.position.xCoord);
        FixedMath.onKeyPressed(-1);
        ticks(1, 10);
        assertTrue(FixedMath.frame.position.xCoord > x);
    }

    @Test
    public void pauseReleasesHeldControls() {
        ticks(8, 20);
        // Torque is set directly because control sets it only while the rear wheel is grounded.
        // The asserts match the values onPause resets.
        FixedMath.rearWheel.torque = -PX;
        GameCanvas.pauseGame();
        assertEquals(0, GameCanvas.keyMask);
        assertEquals(0, FixedMath.rearWheel.torque);
        assertEquals(32768, FixedMath.lean);
    }
}
