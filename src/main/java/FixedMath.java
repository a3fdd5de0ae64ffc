import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 16.16 fixed-point math, and the game that GameCanvas runs: a bike and its rider on a track.
 * World units are pixels in 16.16 with y pointing up; time is counted in physics steps.
 */
public final class FixedMath {
    /**
     * About -0.1 px per step per step in 16.16; negative because y points up.
     */
    public static final int gravity = -6554;
    // Velocity kept per step, and what Ball.bounce takes of it at a wall: the tangential part
    // loses wallFriction, and a restitution above 1.0 turns the normal part back into a bounce.
    public static final int damping = 65208;
    /**
     * In 16.16 these are about 0.995, 0.01 and 1.1.
     */
    public static final int wallFriction = 655;
    public static final int restitution = 72090;

    public static Canvas canvas;
    public static GameMidlet midlet;

    /**
     * Pi and pi/2 times 65536, rounded: 3.14159 * 65536 = 205887.
     */
    private static final int PI = 205887;
    private static final int HALF_PI = 102944;
    // atan(2^-i) for the CORDIC rotations, and the length that their stretching turns into 1.0.
    private static final int[] ATAN = {51472, 30386, 16055, 8150, 4091, 2047, 1024, 512, 256, 128, 64, 32, 16, 8, 4, 2};
    private static final int CORDIC_GAIN = 39797;

    /**
     * The product is formed in a long so that it can't overflow before the shift. The result must
     * still fit 16.16: mul(3 << 16, 2 << 16) = 6 << 16.
     */
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /**
     * The shift is done in a long to keep the fraction: div(1 << 16, 2 << 16) = 32768. A zero b
     * throws ArithmeticException.
     */
    public static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /**
     * The shift overflows unless a is below 2^47 in size.
     */
    public static int divLong(long a, int b) {
        return (int) ((a << 16) / b);
    }

    /**
     * Returns a long because squares of values above 181 px no longer fit 16.16 in an int.
     */
    public static long square(int a) {
        return ((long) a * a) >> 16;
    }

    public static long lengthSquared(int x, int y) {
        return ((long) x * x + (long) y * y) >> 16;
    }

    /**
     * Takes a 16.16 square as a long and returns its 16.16 root, digit by digit.
     */
    public static int sqrt(long a) {
        // Shifting a 16.16 square by 16 more gives a 32.32 number whose integer root is the 16.16
        // root: 25 << 16 gives 5 << 16.
        long n = a << 16;
        long root = 0;
        // Starts at the largest power of four a long holds and comes down to the largest one not
        // above n. A zero a returns 0.
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    /**
     * Angles are 16.16 radians. The angle is folded into [-PI/2, PI/2], where sin(PI - a) is
     * sin(a), and a vector of length 1/gain is turned by it.
     */
    public static int sin(int a) {
        // Java's % keeps the sign of a, so this gives (-2PI, 2PI), which the next lines bring into
        // [-PI, PI].
        a %= 2 * PI;
        if (a > PI) {
            a -= 2 * PI;
        } else if (a < -PI) {
            a += 2 * PI;
        }
        // Mirrors into [-PI/2, PI/2], where the rotations converge: 2 radians becomes PI - 2 =
        // 1.14.
        if (a > HALF_PI) {
            a = PI - a;
        } else if (a < -HALF_PI) {
            a = -PI - a;
        }
        int x = CORDIC_GAIN;
        int y = 0;
        for (int i = 0; i < ATAN.length; i++) {
            int dx = x >> i;
            int dy = y >> i;
            if (a >= 0) {
                x -= dy;
                y += dx;
                a -= ATAN[i];
            } else {
                x += dy;
                y -= dx;
                a += ATAN[i];
            }
        }
        // x ends as the cosine of the folded angle, but only y is returned.
        return y;
    }

    public static int cos(int a) {
        return sin(a + HALF_PI);
    }

    /**
     * The angle of the vector (x, y) from the x axis, in (-PI, PI]: the vector is turned onto the
     * x axis and the turns are added up.
     */
    public static int atan2(int x, int y) {
        // x comes first, unlike Math.atan2(y, x).
        int a = 0;
        // Turning by PI moves a vector with negative x into the right half plane, where the
        // rotations can bring y to 0.
        if (x < 0) {
            x = -x;
            y = -y;
            a = PI;
        }
        for (int i = 0; i < ATAN.length; i++) {
            int dx = x >> i;
            int dy = y >> i;
            // Once y is exactly 0 no more turns are made, so a zero vector gives 0.
            if (y > 0) {
                x += dy;
                y -= dx;
                a += ATAN[i];
            } else if (y < 0) {
                x -= dy;
                y += dx;
                a -= ATAN[i];
            }
        }
        // With negative x the sum lies between PI/2 and 3PI/2, so values above PI are brought into
        // (-PI, PI].
        return a > PI ? a - 2 * PI : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    public static boolean inRange(int v, int lo, int hi) {
        return v >= lo && v <= hi;
    }

    // The game. One physics step is STEP_MS of the frame; the rest of the numbers are in pixels.
    private static final int STEP_MS = 20;
    // The track as a line of points: a wall that closes it on the left, floor with a ramp, and a
    // steep rise at the end.
    private static final int[] TRACK = {0, 300, 0, 0, 200, 0, 280, 30, 400, 0, 600, 0, 630, 300};
    // Hip, shoulder and head: x and y in the frame from the rear wheel toward the front wheel,
    // and the weight with which applyPose pulls each ball there.
    private static final int[] LEAN_BACK = {18 << 16, 20 << 16, 0, 14 << 16, 31 << 16, 6554, 11 << 16, 39 << 16, 6554};
    /**
     * Three numbers per ball. A weight of 6554 is about 0.1, and the hip's weight of 0 gives it no
     * pull.
     */
    private static final int[] LEAN_FORWARD = {18 << 16, 20 << 16, 0, 22 << 16, 31 << 16, 6554, 25 << 16, 39 << 16, 6554};
    /**
     * lean runs from 0, which is LEAN_BACK, to 65536, which is LEAN_FORWARD.
     */
    private static final int MIDDLE = 32768;
    /**
     * About 0.05 per step, so the lean goes from MIDDLE to either end in 10 steps.
     */
    private static final int LEAN_RATE = 3277;
    /**
     * About 0.1. control applies it as -DRIVE, which rolls the wheel toward +x.
     */
    private static final int DRIVE = 6554;

    static Wall[] walls;
    static Ball[] balls;
    static Spring[] springs;
    static BendConstraint bend;
    static BallGroup rider;
    static Pendulum rearWheel;
    static Pendulum frontWheel;
    static Ball frame;
    static Ball head;
    static int lean;
    static boolean paused;
    static boolean crashed;

    static {
        // Building the world when the class loads lets tick and paint find it before any call to
        // restart.
        restart();
    }

    /**
     * Builds the track, the bike and its rider at the start of the track.
     */
    static void restart() {
        // Point i and point i + 1 make wall i: 14 numbers are 7 points and 6 walls.
        walls = new Wall[TRACK.length / 2 - 1];
        for (int i = 0; i < walls.length; i++) {
            walls[i] = new Wall(TRACK[2 * i] << 16, TRACK[2 * i + 1] << 16, TRACK[2 * i + 2] << 16, TRACK[2 * i + 3] << 16);
        }
        rearWheel = new Pendulum(30 << 16, 8 << 16, 8 << 16, 32768);
        rearWheel.hitId = 1;
        frontWheel = new Pendulum(66 << 16, 8 << 16, 8 << 16, 32768);
        frontWheel.hitId = 2;
        frame = new Ball(48 << 16, 18 << 16, 3 << 16, 65536);
        Ball hip = new Ball(0, 0, 3 << 16, 65536);
        Ball shoulder = new Ball(0, 0, 3 << 16, 65536);
        head = new Ball(0, 0, 5 << 16, 65536);
        head.hitId = 3;
        rider = new BallGroup(new Ball[] {hip, shoulder, head});
        // This must come before poseRider, which blends the poses by lean.
        lean = MIDDLE;
        poseRider();
        // Places the rider at the pose with no speed before the springs below are built.
        rider.snapPose();
        balls = new Ball[] {rearWheel, frontWheel, frame, hip, shoulder, head};
        // The springs and the bend keep the lengths and angle the balls have now, so they are
        // built only after every ball is placed.
        springs = new Spring[] {
            new Spring(rearWheel, frontWheel, 65536),
            new Spring(rearWheel, frame, 65536),
            new Spring(frontWheel, frame, 65536),
            new Spring(hip, frame, 65536),
            new Spring(hip, rearWheel, 32768),
            new Spring(hip, frontWheel, 32768),
            new Spring(hip, shoulder, 65536),
            new Spring(shoulder, head, 65536)
        };
        bend = new BendConstraint(rearWheel, frame, frontWheel, 32768);
        crashed = false;
    }

    public static void tick() {
        if (paused) {
            return;
        }
        // A frame delay of 50 ms gives 2 steps, and the 10 ms left over are dropped. Delays under
        // 20 ms still give one step.
        for (int n = max(1, GameCanvas.getFrameDelay() / STEP_MS); n > 0; n--) {
            step();
        }
    }

    private static void step() {
        // After a crash the rider lets go: no controls and no pose, and the wreck falls as it lies.
        if (!crashed) {
            // Runs before the balls move, so this step's torque acts in this step.
            control(GameCanvas.keyMask);
        }
        for (int i = 0; i < balls.length; i++) {
            balls[i].step();
        }
        for (int i = 0; i < springs.length; i++) {
            springs[i].solve();
        }
        bend.relax();
        if (!crashed) {
            poseRider();
            rider.applyPose();
        }
        // Cleared just before the collisions that set it again, so the next step's control sees
        // only this step's contacts.
        rearWheel.grounded = false;
        frontWheel.grounded = false;
        for (int i = 0; i < balls.length; i++) {
            for (int j = 0; j < walls.length; j++) {
                // Collisions come last, so each step ends with the balls pushed out of any wall
                // that the springs or the pose moved them into.
                balls[i].collideWith(walls[j]);
            }
        }
    }

    /**
     * Up drives the grounded rear wheel toward +x, down brakes the grounded wheels, and left and
     * right lean the rider back and forward; with neither, the lean goes back to the middle.
     */
    private static void control(int keys) {
        if ((keys & 1) != 0 && rearWheel.grounded) {
            rearWheel.torque = -DRIVE;
        }
        if ((keys & 2) != 0) {
            if (rearWheel.grounded) {
                rearWheel.applyDrag();
            }
            if (frontWheel.grounded) {
                frontWheel.applyDrag();
            }
        }
        // Left wins when left and right are both held.
        int target = (keys & 4) != 0 ? 0 : (keys & 8) != 0 ? 65536 : MIDDLE;
        lean += clamp(target - lean, -LEAN_RATE, LEAN_RATE);
    }

    private static void poseRider() {
        rider.pose = BallGroup.lerpPoses(LEAN_BACK, LEAN_FORWARD, lean);
        // The frame starts at the rear wheel and points at the front one, so the pose tilts with
        // the bike.
        rider.setFrame(rearWheel.position, frontWheel.position.minus(rearWheel.position));
    }

    public static void onRearWheelHit() {
        rearWheel.grounded = true;
    }

    public static void onFrontWheelHit() {
        frontWheel.grounded = true;
    }

    public static void onHeadHit() {
        crashed = true;
    }

    /**
     * Draws the world through a camera that keeps the bike's frame in view, with y flipped for
     * the screen.
     */
    public static void paint(Graphics g) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.setColor(0);
        int ox = w / 2 - (frame.position.xCoord >> 16);
        // The frame lands at the middle across and two thirds down; the screen y is oy minus the
        // world y.
        int oy = h * 2 / 3 + (frame.position.yCoord >> 16);
        for (int i = 0; i < walls.length; i++) {
            line(g, ox, oy, walls[i].start, walls[i].end);
        }
        for (int i = 0; i < springs.length; i++) {
            line(g, ox, oy, springs[i].first.position, springs[i].second.position);
        }
        line(g, ox, oy, rearWheel.position, rearWheel.position.plus(rearWheel.spoke));
        line(g, ox, oy, frontWheel.position, frontWheel.position.plus(frontWheel.spoke));
        for (int i = 0; i < balls.length; i++) {
            int r = balls[i].radius >> 16;
            g.drawArc(ox + (balls[i].position.xCoord >> 16) - r, oy - (balls[i].position.yCoord >> 16) - r, 2 * r, 2 * r, 0, 360);
        }
        if (paused || crashed) {
            g.drawString(paused ? "PAUSED" : "CRASHED", w / 2, h / 3, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    private static void line(Graphics g, int ox, int oy, Vec2 a, Vec2 b) {
        g.drawLine(ox + (a.xCoord >> 16), oy - (a.yCoord >> 16), ox + (b.xCoord >> 16), oy - (b.yCoord >> 16));
    }

    /**
     * The left soft key pauses and continues; the right one ends the game.
     */
    public static void onSoftKey(int key) {
        if (key == 0) {
            setPaused(!paused);
        } else {
            // Under MIDP, notifyDestroyed does not lead to a destroyApp call, so destroyApp is
            // called first.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    /**
     * Any other key continues a paused game, or starts anew after a crash.
     */
    public static void onKeyPressed(int keyCode) {
        // A pause is lifted first, so a crashed game that is also paused needs a second key to
        // restart.
        if (paused) {
            setPaused(false);
        } else if (crashed) {
            restart();
        }
    }

    /**
     * Releases the controls, so that nothing held before a pause carries over.
     */
    public static void onPause() {
        rearWheel.torque = 0;
        lean = MIDDLE;
    }

    public static void setPaused(boolean b) {
        paused = b;
    }

    public static void onResume() {
        // This only redraws; the game stays paused until a key is pressed.
        canvas.repaint();
    }
}
