import javax.microedition.lcdui.Font;

public interface Fonts
{
	/**
	 * Fonts are made once when the interface loads and are shared by all classes that use it.
	 */
	public static final Font menuFont = Font.getFont(32, 0, 8);
	public static final Font titleFont = Font.getFont(32, 0, 0);

}
