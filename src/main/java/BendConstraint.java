/**
 * Pushes the bend at the middle point B back toward the angle the three balls had when it was
 * built. It keeps the balls' own position vectors, so relax moves the balls themselves. Each relax
 * call turns A and C about B by opposite shares of the angle error, then shifts all three so that
 * their centroid stays where it was.
 */
public final class BendConstraint {
    public Vec2 pointA;
    public Vec2 pointB;
    public Vec2 pointC;
    public Vec2 referencePoint;
    public int stiffness;
    public int restAngle;

    public BendConstraint(Ball ballA, Ball ballB, Ball ballC, int strength)
    {
        pointA = ballA.position;
        pointB = ballB.position;
        pointC = ballC.position;
        referencePoint = new Vec2(pointB.xCoord, pointB.yCoord - 65536);
        restAngle = angleOf(pointA, pointB, pointC);
        stiffness = strength;
    }

    public final void relax()
    {
        int armA;
        int armC;
        int angle;
        int angleA;
        int angleC;
        int newAngleA;
        int newAngleC;
        int halfError;
        int shiftX;
        int shiftY;
        Vec2 centroid;

        centroid = new Vec2((pointA.xCoord + pointB.xCoord + pointC.xCoord) / 3, (pointA.yCoord + pointB.yCoord + pointC.yCoord) / 3);
        // The reference sits 65536 above B (smaller y), and it is rebuilt here because B has moved
        // since the last call.
        referencePoint.xCoord = pointB.xCoord;
        referencePoint.yCoord = pointB.yCoord - 65536;
        armA = pointA.distanceTo(pointB);
        armC = pointB.distanceTo(pointC);
        angle = angleOf(pointA, pointB, pointC);
        angleA = angleOf(pointA, pointB, referencePoint);
        angleC = angleOf(pointC, pointB, referencePoint);
        // With stiffness 65536, each arm turns by half of the error in opposite directions; a
        // smaller stiffness turns both arms proportionally less.
        halfError = (restAngle - angle) / 2;
        newAngleA = angleA + FixedMath.mul(halfError, stiffness);
        newAngleC = angleC - FixedMath.mul(halfError, stiffness);

        // A and C are rebuilt from B with their old arm lengths, so only their directions change.
        pointA.xCoord = FixedMath.mul(armA, FixedMath.cos(newAngleA)) + pointB.xCoord;
        pointA.yCoord = FixedMath.mul(armA, FixedMath.sin(newAngleA)) + pointB.yCoord;
        pointC.xCoord = FixedMath.mul(armC, FixedMath.cos(newAngleC)) + pointB.xCoord;
        pointC.yCoord = FixedMath.mul(armC, FixedMath.sin(newAngleC)) + pointB.yCoord;
        // shift all three points back so the centroid does not move
        shiftX = (pointA.xCoord + pointB.xCoord + pointC.xCoord) / 3 - centroid.xCoord;
        shiftY = (pointA.yCoord + pointB.yCoord + pointC.yCoord) / 3 - centroid.yCoord;
        pointA.xCoord = pointA.xCoord - shiftX;
        pointA.yCoord = pointA.yCoord - shiftY;
        pointB.xCoord = pointB.xCoord - shiftX;
        pointB.yCoord = pointB.yCoord - shiftY;
        pointC.xCoord = pointC.xCoord - shiftX;
        pointC.yCoord = pointC.yCoord - shiftY;
    }

    /**
     * Returns the signed turn from the direction a→b to the direction b→c, as atan2 of their cross
     * and dot products.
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
