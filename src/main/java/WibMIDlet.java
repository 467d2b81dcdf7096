/*
 * Application entry: startApp builds a canvas, shows it, then initializes and paints it, while
 * destroyApp stops all music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class WibMIDlet extends MIDlet
{
	private GameCanvas gameCanvas;

	protected final void startApp() throws MIDletStateChangeException
	{
		// startApp also runs on every resume, creating a new canvas each time.
		gameCanvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.initGame();
		gameCanvas.repaintFrame();
	}

	public final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
		try
		{
			if (gameCanvas != null)
				gameCanvas.stopAllMusic();
		}
		catch (NullPointerException ex)
		{
		}
	}
}
