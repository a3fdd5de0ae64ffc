/*
 * Tests each physics piece on its own, outside the game, with PX as 1.0 in 16.16. A body's motion
 * is set by placing prevPosition away from position. Balls are checked against walls, and a driven
 * wheel against a floor. Springs, the bend constraint and ball-group poses are checked after a
 * single solve. The fixed-point root and angles are compared with Math in doubles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhysicsTest {
    private static final int PX = 65536;

    /**
     * Gives the turn at b from bc to ba, in radians. For a=(-20,0), b=(0,10), c=(20,0) it is
     * atan2(-10,-20) - atan2(-10,20), about -2.678 - (-0.464) = -2.214. Raw 16.16 values are fine
     * here because atan2 ignores scale.
     */
    private static double angleAt(Vec2 a, Vec2 b, Vec2 c) {
        return Math.atan2(a.yCoord - b.yCoord, a.xCoord - b.xCoord) - Math.atan2(c.yCoord - b.yCoord, c.xCoord - b.xCoord);
    }

    @Test
    public void ballFallsAndComesToRestOnFloor() {
        Wall floor = new Wall(-100 * PX, 0, 100 * PX, 0);
        Ball ball = new Ball(0, 40 * PX, 5 * PX, PX);
        for (int i = 0; i < 300; i++) {
            ball.step();
            ball.collideWith(floor);
        }
        // At rest the ball's centre sits one radius, 5 px, above the floor, give or take 1 px. The
        // next check requires it to move less than half a pixel per step.
        assertEquals(5.0, (double) ball.position.yCoord / PX, 1.0);
        assertTrue(Math.abs(ball.position.yCoord - ball.prevPosition.yCoord) < PX / 2);
    }

    @Test
    public void ballMovingLeftIsStoppedByVerticalWall() {
        // The wall runs down the y axis. A ball of radius 5 px must never let its centre go past x
        // = 5 px on any of the 20 steps.
        Wall wall = new Wall(0, 100 * PX, 0, 0);
        Ball ball = new Ball(20 * PX, 50 * PX, 5 * PX, PX);
        ball.prevPosition.xCoord = 22 * PX;
        for (int i = 0; i < 20; i++) {
            ball.step();
            ball.collideWith(wall);
            assertTrue(ball.position.xCoord >= 5 * PX);
        }
    }

    @Test
    public void wallsGivenTheOtherWayRoundPushOutToo() {
        // Each ball starts 1 px inside a wall whose ends are given in the other order from the
        // earlier tests. It must still be pushed out to exactly its 5 px radius.
        Ball ball = new Ball(0, 4 * PX, 5 * PX, PX);
        ball.prevPosition.yCoord = 6 * PX;
        ball.collideWith(new Wall(100 * PX, 0, -100 * PX, 0));
        assertEquals(5 * PX, ball.position.yCoord);
        ball = new Ball(4 * PX, 50 * PX, 5 * PX, PX);
        ball.prevPosition.xCoord = 6 * PX;
        ball.collideWith(new Wall(0, 0, 0, 100 * PX));
        assertEquals(5 * PX, ball.position.xCoord);
    }

    @Test
    public void drivenWheelRollsAlongFloor() {
        Wall floor = new Wall(-100 * PX, 0, 400 * PX, 0);
        // Negative torque drives toward +x, as in control. Torque is set again before each step,
        // so the wheel keeps rolling and its centre stays about its 8 px radius above the floor.
        Pendulum wheel = new Pendulum(0, 8 * PX, 8 * PX, PX / 2);
        for (int i = 0; i < 50; i++) {
            wheel.torque = -PX / 10;
            wheel.step();
            wheel.collideWith(floor);
        }
        assertTrue(wheel.position.xCoord > 20 * PX);
        assertEquals(8.0, (double) wheel.position.yCoord / PX, 1.0);
    }

    @Test
    public void stretchedSpringPullsBackTowardItsLength() {
        Ball a = new Ball(0, 0, PX, PX);
        Ball b = new Ball(10 * PX, 0, PX, PX);
        // The spring is built at 10 px apart. After one solve from a stretch to 12 px, the
        // distance must be back within 0.3 px of 10.
        Spring spring = new Spring(a, b, PX);
        b.position.xCoord = 12 * PX;
        spring.solve();
        assertEquals(10.0, (double) a.position.distanceTo(b.position) / PX, 0.3);
    }

    @Test
    public void bendConstraintTurnsBackAndLeavesUnbentAlone() {
        Ball a = new Ball(-20 * PX, 0, PX, PX);
        Ball b = new Ball(0, 10 * PX, PX, PX);
        Ball c = new Ball(20 * PX, 0, PX, PX);
        BendConstraint bend = new BendConstraint(a, b, c, PX / 2);
        // The rest angle comes from the shape at construction, so relaxing the unbent shape must
        // leave every point within 0.2 px of where it was.
        double rest = angleAt(a.position, b.position, c.position);
        bend.relax();
        assertEquals(-20.0, (double) a.position.xCoord / PX, 0.2);
        assertEquals(10.0, (double) b.position.yCoord / PX, 0.2);
        assertEquals(0.0, (double) c.position.yCoord / PX, 0.2);

        // Dropping c to -15 px bends the joint. One relax must undo at least a quarter of the bend
        // but keep its sign, so it corrects part-way without overshooting.
        c.position.yCoord = -15 * PX;
        double bent = angleAt(a.position, b.position, c.position) - rest;
        bend.relax();
        double after = angleAt(a.position, b.position, c.position) - rest;
        assertTrue(Math.abs(after) < Math.abs(bent) * 0.75);
        assertTrue(after * bent > 0);
    }

    @Test
    public void ballGroupSnapsToPoseAndPullsPartWay() {
        Ball a = new Ball(0, 0, PX, PX);
        Ball b = new Ball(0, 0, PX, PX);
        BallGroup group = new BallGroup(new Ball[] {a, b});
        // Each ball takes three values: local x, local y and a pull weight. Here a is at (10, 0)
        // with weight 1.0, and b is at (0, 10) with weight 0.5.
        group.pose = new int[] {10 * PX, 0, PX, 0, 10 * PX, PX / 2};
        // The axis (0, 3) is used only for its direction. So a, at 10 px along it from (5, 5),
        // lands at (5, 15). Local y turns to the axis's left, so b lands at (-5, 5).
        group.setFrame(new Vec2(5 * PX, 5 * PX), new Vec2(0, 3 * PX));
        // The checks on a.position and b.prevPosition show that snapPose sets both position and
        // prevPosition.
        group.snapPose();
        assertEquals(5 * PX, a.position.xCoord);
        assertEquals(15 * PX, a.position.yCoord);
        assertEquals(-5 * PX, b.prevPosition.xCoord);
        assertEquals(5 * PX, b.prevPosition.yCoord);

        b.position.xCoord = 5 * PX;
        // b, with weight 0.5, moves halfway from 5 px to its target -5 px, ending at 0, and its
        // prevPosition stays put. a is already at its target, so it does not move.
        group.applyPose();
        assertEquals(0, b.position.xCoord);
        assertEquals(-5 * PX, b.prevPosition.xCoord);
        assertEquals(5 * PX, a.position.xCoord);
    }

    @Test
    public void sqrtAndAnglesAgree() {
        // 3² + 4² gives a root of 5 px, within 2 units of 1/65536.
        assertEquals(5 * PX, FixedMath.sqrt(FixedMath.lengthSquared(3 * PX, -4 * PX)), 2);
        assertEquals(PX / 2, FixedMath.sqrt(FixedMath.square(PX / 2)), 2);
        // Samples angles from -3.1 up to about 2.9 radians in steps of 0.4.
        for (double r = -3.1; r < 3.2; r += 0.4) {
            int a = (int) (r * PX);
            int sin = FixedMath.sin(a);
            int cos = FixedMath.cos(a);
            assertEquals(Math.sin(r), (double) sin / PX, 0.001);
            assertEquals(Math.cos(r), (double) cos / PX, 0.001);
            // FixedMath.atan2 takes x before y, the reverse of Math.atan2, so cos is passed first.
            assertEquals(r, (double) FixedMath.atan2(cos, sin) / PX, 0.001);
        }
    }
}
