public final class BendConstraint {
    public Vec2 pointA;
    public Vec2 pointB;
    public Vec2 pointC;
    public Vec2 restPoint;
    public int stiffness;
    public int restAngle;

    public BendConstraint(Ball ballA, Ball ballB, Ball ballC, int strength)
    {
        pointA = ballA.position;
        pointB = ballB.position;
        pointC = ballC.position;
        // The reference point lies one unit (65536) straight up in screen y from pointB and serves
        // as the zero direction for absolute angles.
        restPoint = new Vec2(pointB.xCoord, pointB.yCoord - 65536);
        restAngle = angleOf(pointA, pointB, pointC);
        stiffness = strength;
    }

    public final void relax()
    {
        int i;
        int j;
        int k;
        int l;
        int j1;
        int k1;
        int l1;
        int i2;
        int j2;
        Vec2 spot;

        // The centroid is recorded before the update so that the whole triangle can be translated
        // back to it afterwards.
        spot = new Vec2((pointA.xCoord + pointB.xCoord + pointC.xCoord) / 3, (pointA.yCoord + pointB.yCoord + pointC.yCoord) / 3);
        restPoint.xCoord = pointB.xCoord;
        restPoint.yCoord = pointB.yCoord - 65536;
        // Arm lengths are measured first and then kept, so only the angles change.
        i = pointA.distanceTo(pointB);
        j = pointB.distanceTo(pointC);
        k = restAngle;
        l = angleOf(pointA, pointB, pointC);
        j1 = angleOf(pointA, pointB, restPoint);
        l1 = angleOf(pointC, pointB, restPoint);
        // Half the angle error goes to each arm, scaled by stiffness, and the two arms turn in
        // opposite directions.
        j2 = (k - l) / 2;
        k1 = j1 + FixedMath.mul(j2, stiffness);
        i2 = l1 - FixedMath.mul(j2, stiffness);

        // Rebuilds A and C from B using polar coordinates with the adjusted angles.
        pointA.xCoord = FixedMath.mul(i, FixedMath.cos(k1)) + pointB.xCoord;
        pointA.yCoord = FixedMath.mul(i, FixedMath.sin(k1)) + pointB.yCoord;
        pointC.xCoord = FixedMath.mul(j, FixedMath.cos(i2)) + pointB.xCoord;
        pointC.yCoord = FixedMath.mul(j, FixedMath.sin(i2)) + pointB.yCoord;
        // shift all three points back so the centroid does not move
        l = (pointA.xCoord + pointB.xCoord + pointC.xCoord) / 3 - spot.xCoord;
        j1 = (pointA.yCoord + pointB.yCoord + pointC.yCoord) / 3 - spot.yCoord;
        pointA.xCoord = pointA.xCoord - l;
        pointA.yCoord = pointA.yCoord - j1;
        pointB.xCoord = pointB.xCoord - l;
        pointB.yCoord = pointB.yCoord - j1;
        pointC.xCoord = pointC.xCoord - l;
        pointC.yCoord = pointC.yCoord - j1;
    }

    /**
     * Returns the turning angle between segment a→b and segment b→c, as atan2 of the cross product
     * and the dot product.
     */
    private static int angleOf(Vec2 a, Vec2 b, Vec2 c)
    {
        Vec2 va;
        Vec2 vb;
        int dot;
        int cross;

        va = new Vec2(b.xCoord - a.xCoord, b.yCoord - a.yCoord);
        vb = new Vec2(c.xCoord - b.xCoord, c.yCoord - b.yCoord);
        dot = va.dot(vb);
        cross = va.cross(vb);
        return FixedMath.atan2(cross, dot);
    }
}
