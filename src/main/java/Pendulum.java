public final class Pendulum extends Ball {
    public int torque;
    public int limit;
    public int span;
    public Vec2 spoke;
    public Vec2 prevSpoke;

    public Pendulum(int x, int y, int radius, int inverseMass)
    {
        super(x, y, radius, inverseMass);
        spoke = new Vec2(radius, 0);
        prevSpoke = new Vec2(radius, 0);
        torque = 0;
        // The torque is clamped to ±2.0 in 16.16 fixed point.
        limit = 0x20000;
        span = radius;
    }

    public final void step()
    {
        turnSpoke();
        super.step();
    }

    private void turnSpoke()
    {
        Vec2 tangent;
        int prevX;
        int prevY;
        int length;
        int excess;

        // Clamps the torque input before it is applied, so one step can turn the spoke by no more
        // than the limit.
        torque = FixedMath.clamp(torque, -limit, limit);
        // The tangent is the spoke rotated 90 degrees; dividing by span turns torque into a turn
        // rate.
        tangent = new Vec2(-spoke.yCoord, spoke.xCoord);
        spoke.xCoord = spoke.xCoord + FixedMath.mul(torque, FixedMath.div(tangent.xCoord, span));
        spoke.yCoord = spoke.yCoord + FixedMath.mul(torque, FixedMath.div(tangent.yCoord, span));
        prevX = prevSpoke.xCoord;
        prevY = prevSpoke.yCoord;
        prevSpoke.xCoord = spoke.xCoord;
        prevSpoke.yCoord = spoke.yCoord;
        // The turn is integrated in Verlet style using the previous spoke, so it carries
        // momentum and is damped.
        spoke.xCoord = spoke.xCoord + FixedMath.mul(FixedMath.damping,spoke.xCoord - prevX);
        spoke.yCoord = spoke.yCoord + FixedMath.mul(FixedMath.damping,spoke.yCoord - prevY);
        // scale the vector back to the span length
        length = spoke.length();
        excess = FixedMath.div(length - span , length);
        spoke.xCoord = spoke.xCoord - FixedMath.mul(spoke.xCoord , excess);
        spoke.yCoord = spoke.yCoord - FixedMath.mul(spoke.yCoord, excess);
    }

    public final void bounce(Vec2 normal)
    {
        Vec2 tangent;
        int driveX;
        int driveY;
        int moveX;
        int moveY;
        int rollSpeed;

        super.bounce(normal);
        // Runs after the base bounce, so position and prevPosition already show the post-collision
        // state.
        tangent = new Vec2(-spoke.yCoord, spoke.xCoord);
        tangent.normalize();
        driveX = FixedMath.mul(tangent.xCoord, torque);
        driveY = FixedMath.mul(tangent.yCoord, torque);
        moveX = position.xCoord - prevPosition.xCoord;
        moveY = position.yCoord - prevPosition.yCoord;
        // This is the rolling velocity along the contact, including the torque contribution, and it
        // is written into prevSpoke so that the spin matches the surface motion.
        rollSpeed = FixedMath.mul(-normal.yCoord , moveX + driveX) + FixedMath.mul(normal.xCoord , moveY + driveY);
        prevSpoke.xCoord = spoke.xCoord - FixedMath.mul(rollSpeed, tangent.xCoord);
        prevSpoke.yCoord = spoke.yCoord - FixedMath.mul(rollSpeed , tangent.yCoord);
        // The torque is converted into a move along the wall tangent and then used up.
        position.xCoord += FixedMath.mul(torque , -normal.yCoord);
        position.yCoord += FixedMath.mul(torque , normal.xCoord);
        torque = 0;
    }
}
