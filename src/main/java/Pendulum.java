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
        int i;
        int j;
        int l1;
        int i2;
        int i3;
        int k3;

        // Clamps the tilt input before it is applied, so one step can turn the velocity by no more
        // than the limit.
        tilt = FixedMath.clamp(tilt, -limit, limit);
        // The tangent is the velocity rotated 90 degrees; dividing by span turns tilt into a turn
        // rate.
        tangent = new Vec2(-velocity.yCoord, velocity.xCoord);
        l1 = FixedMath.div(tangent.xCoord, span);
        i2 = FixedMath.div(tangent.yCoord, span);
        velocity.xCoord = velocity.xCoord + FixedMath.mul(tilt, l1);
        velocity.yCoord = velocity.yCoord + FixedMath.mul(tilt, i2);
        i = prevVelocity.xCoord;
        j = prevVelocity.yCoord;
        prevVelocity.xCoord = velocity.xCoord;
        prevVelocity.yCoord = velocity.yCoord;
        // The turn is integrated in Verlet style using the previous velocity, so it carries
        // momentum and is damped.
        velocity.xCoord = velocity.xCoord + FixedMath.mul(FixedMath.damping,velocity.xCoord - i);
        velocity.yCoord = velocity.yCoord + FixedMath.mul(FixedMath.damping,velocity.yCoord - j);
        // scale the vector back to the span length
        i3 = velocity.length();
        k3 = FixedMath.div(i3 - span , i3);
        velocity.xCoord = velocity.xCoord - FixedMath.mul(velocity.xCoord , k3);
        velocity.yCoord = velocity.yCoord - FixedMath.mul(velocity.yCoord, k3);
    }

    public final void applyForce(Vec2 vec2)
    {
        Vec2 tangent;
        int i;
        int j;
        int k;
        int l;
        int i1;
        int j1;
        int k1;

        super.applyForce(vec2);
        // Runs after the base bounce, so position and prevPosition already show the post-collision
        // state.
        tangent = new Vec2(-velocity.yCoord, velocity.xCoord);
        tangent.normalize();
        i = FixedMath.mul(tangent.xCoord, tilt);
        j = FixedMath.mul(tangent.yCoord, tilt);
        k = position.xCoord - prevPosition.xCoord;
        l = position.yCoord - prevPosition.yCoord;
        // This is the rolling velocity along the contact, including the tilt contribution, and it
        // is written into prevVelocity so that the spin matches the surface motion.
        i1 = FixedMath.mul(-vec2.yCoord , k + i) + FixedMath.mul(vec2.xCoord , l + j);
        j1 = velocity.xCoord - FixedMath.mul(i1, tangent.xCoord);
        k1 = velocity.yCoord - FixedMath.mul(i1 , tangent.yCoord);
        prevVelocity.xCoord = j1;
        prevVelocity.yCoord = k1;
        // The tilt is converted into a move along the wall tangent and then used up.
        position.xCoord += FixedMath.mul(tilt , -vec2.yCoord);
        position.yCoord += FixedMath.mul(tilt , vec2.xCoord);
        tilt = 0;
    }
}
