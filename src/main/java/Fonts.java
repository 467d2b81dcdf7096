/*
 * Shared fonts: a small proportional one for menus and a medium one for titles, built once.
 */
import javax.microedition.lcdui.Font;

public interface Fonts
{
	public static final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

}
