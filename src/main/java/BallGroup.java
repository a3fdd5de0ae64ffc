/**
 * Pulls a group of balls toward a pose laid out in a local frame. The pose array holds three ints
 * per ball: an offset along axisX, an offset along axisY, and a blend weight. setFrame and an
 * assigned pose must come before applyPose or snapPose, which read both.
 */
public final class BallGroup {
    public Ball[] balls;
    public int[] pose;
    public Vec2 origin;
    public Vec2 axisX;
    public Vec2 axisY;

    public BallGroup(Ball[] balls)
    {
        this.balls = balls;
    }

    /**
     * Blends each triple entry by entry, weights included; a.length is taken as a multiple of
     * three, and b must be at least as long.
     */
    public static int[] lerpPoses(int[] a, int[] b, int t)
    {
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i += 3)
        {
            r[i]   = a[i]   + FixedMath.mul(t, b[i]   - a[i]);
            r[i+1] = a[i+1] + FixedMath.mul(t, b[i+1] - a[i+1]);
            r[i+2] = a[i+2] + FixedMath.mul(t, b[i+2] - a[i+2]);
        }
        return r;
    }

    public final void setFrame(Vec2 origin, Vec2 direction)
    {
        this.origin = origin;
        // normalize changes the caller's vector in place; axisY is that direction turned a quarter
        // turn.
        direction.normalize();
        axisX = new Vec2(direction.xCoord, direction.yCoord);
        axisY = new Vec2(-direction.yCoord, direction.xCoord);
    }

    public final void applyPose()
    {
        for (int i = 0; i < balls.length; i++)
        {
            int index = 3 * i;
            Ball ball = balls[i];
            int targetX = origin.xCoord + FixedMath.mul(pose[index], axisX.xCoord) + FixedMath.mul(pose[index + 1], axisY.xCoord);

            int targetY = origin.yCoord + FixedMath.mul(pose[index], axisX.yCoord) + FixedMath.mul(pose[index + 1], axisY.yCoord);

            // Moves the ball by the weighted share of the gap to its target and leaves
            // prevPosition alone, so the jump also becomes velocity in the next step.
            ball.position.addInPlace(new Vec2(targetX - ball.position.xCoord, targetY - ball.position.yCoord).scaleInPlace(pose[index + 2]));
        }
    }

    public final void snapPose()
    {
        for (int i = 0; i < balls.length; i++)
        {
            int index = 3 * i;
            Ball ball = balls[i];

            int targetX = origin.xCoord + FixedMath.mul(pose[index], axisX.xCoord) + FixedMath.mul(pose[index + 1], axisY.xCoord);
            int targetY = origin.yCoord + FixedMath.mul(pose[index], axisX.yCoord) + FixedMath.mul(pose[index + 1], axisY.yCoord);
            // Giving prevPosition the same target leaves the ball with zero velocity.
            ball.position.xCoord = ball.prevPosition.xCoord = targetX;
            ball.position.yCoord = ball.prevPosition.yCoord = targetY;
        }
    }
}
