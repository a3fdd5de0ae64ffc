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
        int i;
        int j;
        long k;
        int l;
        int i1;
        int impulse;
        Ball ball1;
        Ball ball2;

        i = first.position.xCoord - second.position.xCoord;
        j = first.position.yCoord - second.position.yCoord;
        k = FixedMath.lengthSquared(i , j);
        // current length approximated from the squared length with one Newton step
        i1 = FixedMath.divLong(k - lengthSq, (length << 1));

        l = length + i1 ;

        // The correction is proportional to the stretch and is shared by the summed friction of
        // both balls, so a zero total friction divides by zero.
        impulse = FixedMath.div(FixedMath.mul((l-length) ,  strength), FixedMath.mul(l, first.friction + second.friction));

        i = FixedMath.mul(i, impulse);
        j = FixedMath.mul(j, impulse);

        ball1 = first;
        ball2 = second;

        // The two balls move in opposite directions along the axis between them, each scaled by
        // its own friction.
        ball1.position.xCoord -=   FixedMath.mul(i ,ball1.friction);
        ball1.position.yCoord -=   FixedMath.mul(j ,ball1.friction);

        ball2.position.xCoord += FixedMath.mul(i , ball2.friction);
        ball2.position.yCoord += FixedMath.mul(j , ball2.friction);
    }

}
