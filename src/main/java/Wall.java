public final class Wall {
    public Vec2 start;
    public Vec2 end;
    private Vec2 normal;
    private Vec2 direction;
    private int slope;

    public Wall(int x1, int y1, int x2, int y2)
    {
        // The endpoints are stored in swapped order.
        start = new Vec2(x2, y2);
        end = new Vec2(x1, y1);
        normal = new Vec2(end.yCoord - start.yCoord, start.xCoord - end.xCoord);
        normal.normalize();
        // crossesWall takes a ball from above the wall (from the right of a vertical one), so the
        // normal is turned to that side whichever way round the endpoints are given.
        if (x1 > x2 || x1 == x2 && y1 < y2)
            normal.scaleInPlace(-65536);
        direction = new Vec2(end.xCoord - start.xCoord, end.yCoord - start.yCoord);
        direction.normalize();
        // A vertical wall keeps slope at 0, and crossesWall tests it on its own branch.
        if (x1 != x2)
            slope = FixedMath.div(end.yCoord - start.yCoord, end.xCoord - start.xCoord);
    }

    public final boolean collide(Ball ball)
    {
        if (crossesWall(ball))
        {
            ball.bounce(normal);
            return true;
        } else
        {
            return false;
        }
    }

    private boolean crossesWall(Ball ball)
    {
        int minY;
        int maxY;
        int wallY;
        int wallYAtPrev;

        if (start.xCoord != end.xCoord)
        {
            // Non-vertical walls take the ball's x from inside the span, find the wall height
            // there, and count a hit only if the previous position was on the far side, so the
            // ball has to cross during this step.
            if (ball.position.xCoord < FixedMath.min(start.xCoord, end.xCoord))
                return false;
            if (ball.position.xCoord > FixedMath.max(start.xCoord, end.xCoord))
                return false;
            wallY = start.yCoord + FixedMath.mul(ball.position.xCoord - start.xCoord, slope);
            if (ball.position.yCoord - ball.radius < wallY)
            {
                wallYAtPrev = start.yCoord + FixedMath.mul(ball.prevPosition.xCoord - start.xCoord, slope);
                if (ball.prevPosition.yCoord >= wallYAtPrev){
                    // The push-out distance is the penetration depth plus the radius, and it is
                    // read later by Ball.bounce.
                    ball.pushOut.set(normal.scaled(wallY - ball.position.yCoord + ball.radius));
                    return true;
                } else
                {
                    return false;
                }
            } else
            {
                return false;
            }
        }
        minY = FixedMath.min(start.yCoord, end.yCoord);
        maxY = FixedMath.max(start.yCoord, end.yCoord);
        if (!FixedMath.inRange(ball.position.yCoord, minY, maxY))
            return false;
        // Vertical walls count a hit only when the ball's left edge moves from at or right of the
        // wall to left of it.
        if (ball.prevPosition.xCoord - ball.radius >= start.xCoord && ball.position.xCoord - ball.radius < start.xCoord)
        {
            ball.pushOut.set(normal.scaled(start.xCoord - ball.position.xCoord + ball.radius));
            return true;
        } else
        {
            return false;
        }
    }
}
