public class Ball {
    public int radius;
    public int friction;
    public Vec2 position;
    public Vec2 prevPosition;
    public Vec2 force;
    public int phase;
    public boolean grounded;

    public Ball(int x, int y, int radius, int friction)
    {
        this.radius = radius;
        this.friction = friction;
        position = new Vec2(x, y);
        prevPosition = new Vec2(x, y);
        force = new Vec2(0, 0);
        phase = 0;
    }

    public final void applyDrag()
    {
        Vec2 delta = position.minus(prevPosition);
        // Pulls the previous position a tenth of the way toward the current one (6553/65536 ≈
        // 0.1), which cuts the implied velocity by about ten percent.
        prevPosition.xCoord += FixedMath.mul(6553, delta.xCoord);
        prevPosition.yCoord += FixedMath.mul(6553, delta.yCoord);
    }

    public void step()
    {
        int i;
        int j;
        int k;

        // Verlet step: the velocity is implied by position minus previous position, so
        // prevPosition has to be saved before position changes.
        i = position.xCoord - prevPosition.xCoord;
        j = position.yCoord - prevPosition.yCoord;
        prevPosition.xCoord = position.xCoord;
        prevPosition.yCoord = position.yCoord;
        // Gravity is added only to the vertical velocity, and damping then scales both axes.
        k = j + FixedMath.gravity;
        position.xCoord = position.xCoord + FixedMath.mul(FixedMath.damping,i);
        position.yCoord = position.yCoord + FixedMath.mul(FixedMath.damping,k);
    }

    public void applyForce(Vec2 force_vec)
    {
        Vec2 velocity;
        int normal_vel;
        Vec2 parallel_vel;
        Vec2 perp_vel;

        // Splits the velocity along the unit normal force_vec, scales the tangential part by wall
        // friction and the normal part by restitution, and stores the result as a new
        // prevPosition.
        velocity = position.minus(prevPosition);
        normal_vel = force_vec.dot(velocity);
        parallel_vel = velocity.minus(force_vec.scaled(normal_vel));
        parallel_vel = parallel_vel.scaled(FixedMath.wallFriction);
        normal_vel = FixedMath.mul(normal_vel, FixedMath.restitution);
        perp_vel = velocity.minus(force_vec.scaled(normal_vel).plus(parallel_vel));
        // Moves the ball by the push-out vector that Wall stored in force, not by force_vec.
        position.addInPlace(force);
        prevPosition = position.minus(perp_vel);
    }

    public final void collideWith(Wall wall)
    {
        if (wall.collide(this))
            triggerEffect();
    }

    public final void triggerEffect()
    {
        // Phases other than 1 to 3, including the initial 0, trigger nothing.
        switch (phase)
        {
            case 1:
                FixedMath.onPhaseOneHit();
                return;

            case 2:
                FixedMath.onPhaseTwoHit();
                return;

            case 3:
                FixedMath.onPhaseThreeHit();
                return;
        }
    }
}
