/*
 * Starts the game on the device and relays the platform's lifecycle calls to the canvas. The first
 * startApp builds the canvas, shows it and starts its loop. Later startApp calls only resume.
 * pauseApp and destroyApp pass through to pause and stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    private GameCanvas gameCanvas;

    protected void startApp() {
        // startApp runs again after pauseApp: the game then resumes instead of starting anew.
        if (gameCanvas != null) {
            gameCanvas.resumeGame();
            return;
        }
        gameCanvas = new GameCanvas();
        // FixedMath reads these two statics to repaint, measure the screen and end the MIDlet, so
        // they must be set before the loop starts.
        FixedMath.canvas = gameCanvas;
        FixedMath.midlet = this;
        Display.getDisplay(this).setCurrent(gameCanvas);
        gameCanvas.startGame();
    }

    protected void pauseApp() {
        GameCanvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        gameCanvas.stopGame();
    }
}
