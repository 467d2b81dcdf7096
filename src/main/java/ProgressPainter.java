import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the loading bar and loads images into holders.
 */
public final class ProgressPainter
{
	private GameCanvas canvas;
	private Graphics graphics;
	private int progress;
	private int barWidth;
	public int total;

	public ProgressPainter(GameCanvas main, Graphics graphics)
	{
		canvas = main;
		this.graphics = graphics;
	}

	public final void reset()
	{
		barWidth = 0;
		total = 0;
		progress = 0;
	}

	/** Advances the loading bar and stores an already loaded image. */
	public final void showLoadedImage(ImageHolder imgholder, Image img)
	{
		// Stored first, so a failure in drawing the bar below does not lose the image.
		imgholder.image = img;
		try
		{
			progress++;
			// Width scales 166 pixels by progress over total, minus 4; with total 10 and progress
			// 5 it is 79. Zero total throws here, which this method swallows and the next one does
			// not.
			barWidth = (166 * progress) / total - 4;
			graphics.setColor(0x18d319);
			graphics.fillRect(5, 187, 166, 16);
			graphics.setColor(0xfb6104);
			graphics.fillRect(5, 187, barWidth, 16);
			graphics.setColor(0x185e09);
			graphics.drawRect(5, 187, 166, 16);
			graphics.setColor(0xffffff);
			graphics.drawString("LOADING...", 7, 186, 4 | 32);
			canvas.repaint();
			canvas.serviceRepaints();
		}
		catch (Exception e)
		{
		}
	}

	/** Advances the loading bar and loads the image resource. */
	public final void loadImageWithProgress(ImageHolder imgholder, String resource)
	{
		progress++;
		barWidth = (166 * progress) / total - 4;
		graphics.setColor(0x18d319);
		graphics.fillRect(5, 187, 166, 16);
		graphics.setColor(0xfb6104);
		graphics.fillRect(5, 187, barWidth, 16);
		graphics.setColor(0x185e09);
		graphics.drawRect(5, 187, 166, 16);
		graphics.setColor(0xffffff);
		graphics.drawString("LOADING...", 7, 186, 4 | 32);
		canvas.repaint();
		canvas.serviceRepaints();
		loadImage(imgholder, resource);
	}

	/** Loads the image resource; leaves the holder empty on failure. */
	public static void loadImage(ImageHolder imgholder, String resource)
	{
		// Cleared first so a failed load leaves null rather than the previous image.
		imgholder.image = null;
		try
		{
			imgholder.image = Image.createImage(resource);
		}
		catch (Exception e)
		{
		}
	}
}
