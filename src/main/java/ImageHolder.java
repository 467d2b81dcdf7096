/*
 * Holds one image with its draw offset, visibility and a state code that starts at -1.
 */
import javax.microedition.lcdui.Image;

/**
 * Image Container
 */
public class ImageHolder
{
	public int offsetX;
	public int offsetY;
	public boolean visible;
	public Image image;
	public int state;

	public ImageHolder()
	{
		offsetX = 0;
		offsetY = 0;
		visible = false;
		image = null;
		state = -1;
	}
}
