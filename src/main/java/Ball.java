public class Ball {
    public int radius;
    public int inverseMass;
    public Vec2 position;
    public Vec2 prevPosition;
    public Vec2 pushOut;
    public int hitId;
    public boolean grounded;

    public Ball(int x, int y, int radius, int inverseMass)
    {
        this.radius = radius;
        this.inverseMass = inverseMass;
        position = new Vec2(x, y);
        prevPosition = new Vec2(x, y);
        pushOut = new Vec2(0, 0);
        hitId = 0;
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
        int velX;
        int velY;

        // Verlet step: the velocity is implied by position minus previous position, so
        // prevPosition has to be saved before position changes.
        velX = position.xCoord - prevPosition.xCoord;
        velY = position.yCoord - prevPosition.yCoord;
        prevPosition.xCoord = position.xCoord;
        prevPosition.yCoord = position.yCoord;
        // Gravity is added only to the vertical velocity, and damping then scales both axes.
        position.xCoord = position.xCoord + FixedMath.mul(FixedMath.damping,velX);
        position.yCoord = position.yCoord + FixedMath.mul(FixedMath.damping,velY + FixedMath.gravity);
    }

    public void bounce(Vec2 normal)
    {
        Vec2 velocity;
        int normalSpeed;
        Vec2 parallelVel;
        Vec2 outVelocity;

        // Splits the velocity along the unit normal, scales the tangential part by wall
        // friction and the normal part by restitution, and stores the result as a new
        // prevPosition.
        velocity = position.minus(prevPosition);
        normalSpeed = normal.dot(velocity);
        parallelVel = velocity.minus(normal.scaled(normalSpeed));
        parallelVel = parallelVel.scaled(FixedMath.wallFriction);
        normalSpeed = FixedMath.mul(normalSpeed, FixedMath.restitution);
        outVelocity = velocity.minus(normal.scaled(normalSpeed).plus(parallelVel));
        // Moves the ball by the push-out vector that Wall stored in pushOut, not by the normal.
        position.addInPlace(pushOut);
        prevPosition = position.minus(outVelocity);
    }

    public final void collideWith(Wall wall)
    {
        if (wall.collide(this))
            triggerEffect();
    }

    public final void triggerEffect()
    {
        // Ids other than 1 to 3, including the initial 0, trigger nothing.
        switch (hitId)
        {
            case 1:
                FixedMath.onRearWheelHit();
                return;

            case 2:
                FixedMath.onFrontWheelHit();
                return;

            case 3:
                FixedMath.onHeadHit();
                return;
        }
    }
}
