public final class Pendulum extends Ball {
    public int tilt;
    public int limit;
    public int span;
    public Vec2 velocity;
    public Vec2 prevVelocity;

    public Pendulum(int x, int y, int radius, int friction)
    {
        super(x, y, radius, friction);
        velocity = new Vec2(radius, 0);
        prevVelocity = new Vec2(radius, 0);
        tilt = 0;
        // The tilt is clamped to ±2.0 in 16.16 fixed point.
        limit = 0x20000;
        span = radius;
    }

    public final void step()
    {
        updateVelocity();
        super.step();
    }

    private void updateVelocity()
    {
        Vec2 tangent;
        int prevX;
        int prevY;
        int length;
        int excess;

        // Clamps the tilt input before it is applied, so one step can turn the velocity by no more
        // than the limit.
        tilt = FixedMath.clamp(tilt, -limit, limit);
        // The tangent is the velocity rotated 90 degrees; dividing by span turns tilt into a turn
        // rate.
        tangent = new Vec2(-velocity.yCoord, velocity.xCoord);
        velocity.xCoord = velocity.xCoord + FixedMath.mul(tilt, FixedMath.div(tangent.xCoord, span));
        velocity.yCoord = velocity.yCoord + FixedMath.mul(tilt, FixedMath.div(tangent.yCoord, span));
        prevX = prevVelocity.xCoord;
        prevY = prevVelocity.yCoord;
        prevVelocity.xCoord = velocity.xCoord;
        prevVelocity.yCoord = velocity.yCoord;
        // The turn is integrated in Verlet style using the previous velocity, so it carries
        // momentum and is damped.
        velocity.xCoord = velocity.xCoord + FixedMath.mul(FixedMath.damping,velocity.xCoord - prevX);
        velocity.yCoord = velocity.yCoord + FixedMath.mul(FixedMath.damping,velocity.yCoord - prevY);
        // scale the vector back to the span length
        length = velocity.length();
        excess = FixedMath.div(length - span , length);
        velocity.xCoord = velocity.xCoord - FixedMath.mul(velocity.xCoord , excess);
        velocity.yCoord = velocity.yCoord - FixedMath.mul(velocity.yCoord, excess);
    }

    public final void applyForce(Vec2 normal)
    {
        Vec2 tangent;
        int driveX;
        int driveY;
        int moveX;
        int moveY;
        int rollSpeed;

        super.applyForce(normal);
        // Runs after the base bounce, so position and prevPosition already show the post-collision
        // state.
        tangent = new Vec2(-velocity.yCoord, velocity.xCoord);
        tangent.normalize();
        driveX = FixedMath.mul(tangent.xCoord, tilt);
        driveY = FixedMath.mul(tangent.yCoord, tilt);
        moveX = position.xCoord - prevPosition.xCoord;
        moveY = position.yCoord - prevPosition.yCoord;
        // This is the rolling velocity along the contact, including the tilt contribution, and it
        // is written into prevVelocity so that the spin matches the surface motion.
        rollSpeed = FixedMath.mul(-normal.yCoord , moveX + driveX) + FixedMath.mul(normal.xCoord , moveY + driveY);
        prevVelocity.xCoord = velocity.xCoord - FixedMath.mul(rollSpeed, tangent.xCoord);
        prevVelocity.yCoord = velocity.yCoord - FixedMath.mul(rollSpeed , tangent.yCoord);
        // The tilt is converted into a move along the wall tangent and then used up.
        position.xCoord += FixedMath.mul(tilt , -normal.yCoord);
        position.yCoord += FixedMath.mul(tilt , normal.xCoord);
        tilt = 0;
    }
}
