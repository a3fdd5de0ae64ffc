/**
 * Holds a 2D point or vector whose components are fixed-point numbers combined through FixedMath.
 * addInPlace, scaleInPlace and normalize change this vector and return it for chaining, while
 * plus, minus and scaled return a new one.
 */
public final class Vec2
{
    public int xCoord;
    public int yCoord;

    public Vec2(int x, int y)
    {
        xCoord = x;
        yCoord = y;
    }

    public final void set(Vec2 other)
    {
        xCoord = other.xCoord;
        yCoord = other.yCoord;
    }

    /**
     * Both products go through FixedMath.mul, so results keep the components' fixed-point scale.
     */
    public final int dot(Vec2 other)
    {
        return (FixedMath.mul(xCoord, other.xCoord) + FixedMath.mul(yCoord, other.yCoord));
    }

    public final int cross(Vec2 other)
    {
        return (FixedMath.mul(xCoord, other.yCoord) - FixedMath.mul(yCoord, other.xCoord));
    }

    public final Vec2 addInPlace(Vec2 other)
    {
        xCoord += other.xCoord;
        yCoord += other.yCoord;
        return this;
    }

    public final Vec2 plus(Vec2 other)
    {
        return new Vec2(xCoord + other.xCoord, yCoord + other.yCoord);
    }

    public final Vec2 minus(Vec2 other)
    {
        return new Vec2(xCoord - other.xCoord, yCoord - other.yCoord);
    }

    public final Vec2 scaleInPlace(int value)
    {
        xCoord = FixedMath.mul(xCoord, value);
        yCoord = FixedMath.mul(yCoord, value);
        return this;
    }

    public final Vec2 scaled(int value)
    {
        return new Vec2(FixedMath.mul(xCoord, value), FixedMath.mul(yCoord, value));
    }

    public final int length()
    {
        return FixedMath.sqrt(FixedMath.lengthSquared(xCoord, yCoord));
    }

    /**
     * Gives the same result as minus(other).length() without allocating a vector.
     */
    public final int distanceTo(Vec2 other)
    {
        return FixedMath.sqrt((FixedMath.lengthSquared((xCoord - other.xCoord), (yCoord - other.yCoord))));
    }

    /**
     * Divides by the current length in place; for a zero vector, zero is passed to FixedMath.div
     * as the divisor.
     */
    public final Vec2 normalize()
    {
        int length;
        length = length();
        xCoord = FixedMath.div(xCoord, length);
        yCoord = FixedMath.div(yCoord, length);
        return this;
    }
}
