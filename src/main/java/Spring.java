public final class Spring {
    public Ball first;
    public Ball second;
    public int length;
    public int strength;
    private long lengthSq;

    public Spring(Ball ball1, Ball ball2, int strength)
    {
        first = ball1;
        second = ball2;
        // The rest length is taken from where the balls sit when the spring is built.
        length = ball1.position.distanceTo(ball2.position);
        this.strength = strength;
        lengthSq = FixedMath.square(length);
    }

    public final void solve()
    {
        int dx;
        int dy;
        long distSq;
        int currentLength;
        int stretch;
        int impulse;

        dx = first.position.xCoord - second.position.xCoord;
        dy = first.position.yCoord - second.position.yCoord;
        distSq = FixedMath.lengthSquared(dx , dy);
        // current length approximated from the squared length with one Newton step
        stretch = FixedMath.divLong(distSq - lengthSq, (length << 1));

        currentLength = length + stretch ;

        // The correction is proportional to the stretch and is shared by the summed inverse mass
        // of both balls, so a zero total divides by zero.
        impulse = FixedMath.div(FixedMath.mul(stretch, strength), FixedMath.mul(currentLength, first.inverseMass + second.inverseMass));

        dx = FixedMath.mul(dx, impulse);
        dy = FixedMath.mul(dy, impulse);

        // The two balls move in opposite directions along the axis between them, each scaled by
        // its own inverse mass.
        first.position.xCoord -=   FixedMath.mul(dx ,first.inverseMass);
        first.position.yCoord -=   FixedMath.mul(dy ,first.inverseMass);

        second.position.xCoord += FixedMath.mul(dx , second.inverseMass);
        second.position.yCoord += FixedMath.mul(dy , second.inverseMass);
    }

}
