/*
 * Draws the menu screens: the main list, the sound setting, the score submenu and table, the about
 * screen and a paged text viewer. Most screens read or change shared state on the GameCanvas, such
 * as menuCursor, subCursor, needsRedraw and displayMode. For the text viewer, loadText must fill
 * the buffer first. After that, each drawText call word-wraps one page starting at
 * lineOffsets[scrollOffset] and records where the next page begins. Pages are therefore found only
 * as the reader moves forward, and scrollUp and scrollDown keep scrollOffset within 0..maxScroll.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Fonts{
	private GameCanvas game;
	private Graphics graphics;
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/** The height of a line of text in the large font */
	private static final int lineHeight = largeFont.getHeight();
	/**
	 * Set by drawScoreTable; drawScores checks it and returns to the menu instead of redrawing the
	 * submenu.
	 */
	public boolean showingScores = false;
	/** The main menu item names, in order from first to last */
	private static final String[] menuItems = {
		"Continue Game",
		"New Game",
		"Settings",
		"High scores",
		"Help",
		"About",
		"Arcade Mode",
	};
	
	private Image selectorImage;
	private Image arrowImage;
	private StringBuffer textBuffer;
	
	private int scrollOffset;
	private int maxScroll;
	/**
	 * Entry n is the buffer position where text page n starts. Entry 0 stays 0, and entry n+1 is
	 * written when page n is first drawn.
	 */
	private int[] lineOffsets;
	/**
	 * Becomes true once a page reaching the end of the text has been drawn; after that maxScroll
	 * no longer changes.
	 */
	private boolean textEnded;
	/**
	 * While this is true, drawText waits in 50 ms sleeps so it never reads a half-filled buffer.
	 */
	private boolean loadingText;

	public MainMenu(GameCanvas game, Graphics graphics){
		this.game = game;
		this.graphics = graphics;
		// If either image fails to load, the exception is swallowed and the field stays null.
		try{
			selectorImage = Image.createImage("/menu_sel.png");
			arrowImage = Image.createImage("/help_ui.png");

		}catch(Exception e){
		}
		this.textBuffer = new StringBuffer();
		/* start offset of each help text page */
		this.lineOffsets = new int[30];
	}
	
	public final void hideScores(){
		this.showingScores = false;
	}
	
	public final void drawMenu(){
		int selected = game.menuCursor;
		int item = 1;
		int firstItem = 1;
		int itemCount = menuItems.length;
		
		game.clearScreen();
		if (game.waiting) game.waiting = false;
		this.graphics.setFont(largeFont);
		this.graphics.setColor(0xffffff); 
		this.graphics.drawImage(game.menuBackground.image,0,0,20);
		
		// While the game is paused mid-level, the list starts at item 0 so "Continue Game" is
		// offered. Otherwise the list starts at item 1, and a cursor sitting on 0 is moved to 1.
		// For example, with firstItem 1 and selected 3, the highlighted row is drawn at y = 32 +
		// (2 + lineHeight) * 2.
		if (game.exitRequested && game.inMenu == false && game.levelDone == false){
			item = 0; firstItem = 0;
		} else if (game.exitRequested == false & game.menuCursor == 0){
			game.menuCursor = 1; selected = 1;
			}
		// The unselected items are drawn in white. The selected one is drawn after them, as a
		// black copy shifted one pixel right and down, then in yellow on top.
		for (item=firstItem; item<itemCount; item++)
			if (selected != item)
				this.graphics.drawString(menuItems[item], 27, 32 + (2 + lineHeight) * (item-firstItem), 20);
			
		int yLine = 32 + (2 + lineHeight) * (selected-firstItem);
		this.graphics.setColor(0);
		this.graphics.drawString(menuItems[selected],28,yLine + 1, 20);
			
		this.graphics.setColor(0xf1cf2d);
		this.graphics.drawString(menuItems[selected],27,yLine, 20);
		// Anchor 10 is VCENTER|RIGHT, so the selector's right edge touches x 27 and it is centred
		// on the text's middle.
		this.graphics.drawImage(selectorImage,27,yLine + (lineHeight >> 1),10);

		this.graphics.drawImage(game.selectIcon.image, 2, 206, 36);
		this.graphics.drawImage(game.exitIcon.image, 174, 206, 40);
	}
	/** Moves one page back, stopping at the first. */
	public final void scrollUp() {
		if (scrollOffset > 0)
			--scrollOffset;
	}
	
	
	/**
	 * Before the end of the text has been seen, maxScroll is one page past the furthest page
	 * drawn, so the reader can always step onto the next undiscovered page.
	 */
	public final void scrollDown() {
		if (scrollOffset < maxScroll)
			++scrollOffset;
	}
	

	/**
	 * Reads the resource one byte at a time, casting each byte to a char and skipping line feeds
	 * (10), so CR-LF line ends leave a single '\r' in the buffer. A missing resource makes the
	 * read throw, which is caught and leaves the buffer empty. The scroll state is reset so the
	 * new text opens at page 0.
	 */
	public final void loadText(String s) {
		loadingText = true;
		InputStream inputstream = getClass().getResourceAsStream(s);
		textBuffer.delete(0, textBuffer.length());
		scrollOffset = 0;
		textEnded = false;
		maxScroll = 0;
		try {
			for (int ch; (ch = inputstream.read()) != -1; )
				if (ch != 10)
					textBuffer.append((char)ch);
			inputstream.close();

		} catch (Exception e) {
		}
		
		loadingText = false;
	}
	
	/* Draws the current page of the loaded text, word-wrapped, with scroll arrows */
	
	public final void drawText() {
        int pos;
        int lineStart;
        while(loadingText) { try { Thread.sleep(50L); } catch(Exception e) { } } 
        // A page ends once the next line's y reaches 188; lines step down by the large font's
        // height starting from y 2.
        int iPlainTextLimit = 188;
        int iTextYPos = 2;
        boolean done = false;
        int iLineWidth = 0;
        int iTextLength = textBuffer.length();

        
        graphics.setClip(0, 0, 176, 208); 
        graphics.setColor(0x18c313);
        graphics.fillRect(0, 0, 176, 208);
        
        graphics.setColor(0xffffff);
        graphics.setFont(smallFont);

        lineStart = pos = lineOffsets[scrollOffset];

        while (!done) {
            /* lines are measured with the large font */
            while (textBuffer.charAt(pos) != '\r') {
                pos++;
                iLineWidth = largeFont.stringWidth(textBuffer.toString().substring(lineStart, pos));
                if (iLineWidth > 172 || pos >= iTextLength)
                    break;
            }
            // On overflow, pos walks back until the character at pos is a space or a dot. When the
            // overflowing character is itself a space or dot, the search starts one character
            // earlier. If the walk reaches lineStart, the word has no break point, so pos returns
            // to the overflow point and the word is cut there.
            if (iLineWidth > 172)
            {
                /* back up to a space or dot; keep the cut if none is found */
                int breakPos = pos;
                boolean checkChar = textBuffer.charAt(pos) != ' ' && textBuffer.charAt(pos) != '.';
                while (true)
                {
                    if (checkChar)
                    {
                        if (pos > lineStart && textBuffer.charAt(pos) != ' ' && textBuffer.charAt(pos) != '.')
                        {
                            checkChar = false;
                            continue;
                        }
                        if (pos == lineStart)
                            pos = breakPos;
                        break;
                    }
                    pos--;
                    checkChar = true;
                }

            } else
            {
                // Steps past the carriage return so the next line starts after it; at the end of
                // the text it stays.
                if (pos < iTextLength)
                    pos++;
            }
            // trim removes the leading space left at a word break and the trailing '\r' taken in
            // when the line ended at a carriage return.
            String s = textBuffer.toString().substring(lineStart, pos).trim();
            
            graphics.drawString(s, 2, iTextYPos, 20);
            lineStart = pos;
            iTextYPos += largeFont.getHeight();
            iLineWidth = 0;
            // On the first pass through the text, the next page's start is saved and maxScroll is
            // raised by one. For example, for three pages, page 0 sets lineOffsets[1] and
            // maxScroll 1, and page 1 sets lineOffsets[2] and maxScroll 2.
            if (iTextYPos >= iPlainTextLimit || pos == iTextLength)
            {
                done = true;
                if (!textEnded)
                {
                    lineOffsets[scrollOffset + 1] = pos;
                    maxScroll = scrollOffset + 1;
                }
            }
            // Runs after the block above, so on the page that reaches the end it pulls maxScroll
            // back to the current page.
            if (!textEnded && pos == iTextLength)
            {
                textEnded = true;
                maxScroll = scrollOffset;
            }
        }
        int leftOffset;
        // The arrow image holds several 8x8 frames. Each clip window shows one frame, and shifting
        // the image by 8 px picks the other frame on the first or last page. The right arrow is
        // drawn 8 px higher, so its window shows the image's second row.
        leftOffset = scrollOffset == 0 ? 8 : 0;
        graphics.setClip(2, 198, 8, 8);
        graphics.drawImage(arrowImage, 2 - leftOffset, 198, 20);

        int rightOffset;
        rightOffset = scrollOffset == maxScroll ? 8 : 0;
        graphics.setClip(12, 198, 8, 8);
        graphics.drawImage(arrowImage, 12 - rightOffset, 190, 20);

        // The full-screen clip is restored so the exit button and later screens are not cut to the
        // 8x8 arrow window.
        graphics.setClip(0, 0, 176, 208);
        
        game.drawExitButton();
	}
	
	public final void drawSound(){
		game.clearScreen();
		this.graphics.drawImage(game.menuBackground.image,0,0, 20);
		this.graphics.setColor(0xffffff);
		
		this.graphics.drawString("Sound",88,32, 17);
		this.graphics.drawString("On",27,52, 20);
		this.graphics.drawString("Off",27,69, 20);
		
		this.graphics.setColor(0xf1cf2d);
		
		// The current choice is redrawn in yellow one pixel up and left over its white label, and
		// gets the selector.
		if(game.soundOn == true){
			this.graphics.drawString("On",26,51, 20);
			this.graphics.drawImage(selectorImage,27,52,10);
		}else{
			this.graphics.drawString("Off",26,68, 20);
			this.graphics.drawImage(selectorImage,27,69,10);		
		}
		
		game.drawExitButton();
	}
	
	public final void drawScores(){
		
		int y = 32;	
		
		game.fillScreen(0x18c313);
		
		if(!showingScores){	
			// Any subCursor value other than 2 becomes 1. A value of 2 highlights "send your
			// score" and 1 highlights "view high scores".
			game.subCursor = (game.subCursor == 2) ? 2 : 1;
			
			this.graphics.drawImage(game.menuBackground.image,0,0, 20);
			
			this.graphics.drawString("RECORDES",88,y, 17);
			
			// y is advanced by the current font's height before switching to menuFont, so the gap
			// depends on the font left over from the previous screen.
			y += this.graphics.getFont().getHeight() + 8;
			this.graphics.setFont(menuFont);
					
			if(game.subCursor == 2){
				this.graphics.setColor(0xf1cf2d);
				this.graphics.drawString("> send your score <",88,y += 15, 17);
				this.graphics.setColor(0xffffff);
				this.graphics.drawString("view high scores",88,y += 15, 17);
			}else{
				this.graphics.setColor(0xffffff);
				this.graphics.drawString("send your score",88,y += 15, 17);
				this.graphics.setColor(0xf1cf2d);
				this.graphics.drawString("> view high scores <",88,y += 15, 17);
			}
			
			this.graphics.setColor(0);
			this.graphics.drawString("Send high scores to:",88,y += 15, 17);
			this.graphics.drawString("www.ballgame.example!",88,y += 15, 17);						
		
		game.drawExitWithWait();		
		
		}else{
				game.returnToMenu();
				
				game.needsRedraw = true;
			}
		}
	
	public final void drawAbout(){
				
		game.clearScreen();
		graphics.drawImage(game.menuBackground.image,0,0,20);
		
		graphics.drawImage(game.exitButtonBg.image, 88, 104, 3);
   	 
		graphics.drawImage(game.selectIcon.image, 2, 206, 36);
		graphics.drawImage(game.exitIcon.image, 174, 206, 40);
	}
	
	/**
	 * Draws only when needsRedraw is set, and clears the flag at the end either way, so later
	 * calls leave the screen as it is until a redraw is requested again.
	 */
	public final void drawScoreTable() {
		int y = 0;
		if (game.needsRedraw) {
			game.fillScreen(0x18c313);
			this.graphics.setFont(menuFont);
			
			showingScores = true;
			game.saveData.loadEntries(game.displayMode);
			
			if  (game.saveData.entries.length > 0) {
				String[] records = null;
				game.saveData.loadText(game.displayMode);
				if ((records = WibStore.split(game.saveData.text, 'r')).length > 0) {
					
					if (game.saveData.entries[1].length() != 0) {
						if (game.saveData.entries[1].length() == 1)
							new StringBuffer().append(
									"000").append(game.saveData.entries[1]).toString();
						
						else if (game.saveData.entries[1].length() == 2) 
							new StringBuffer().append(
									"00").append(game.saveData.entries[1]).toString();
							
						else if (game.saveData.entries[1].length() == 3) 
							new StringBuffer().append(
									"0").append(game.saveData.entries[1]).toString();
							}					

					// Sorted in descending order, and only the first 10 records are drawn. Each
					// record splits on commas into a score and two further fields, drawn left to
					// right.
					WibStore.sortDescending(records);
					String[] placings = null;
					int currentRank = 1;
					this.graphics.setColor(0x18c313);
					this.graphics.fillRect(0, 0, 176, 208);
					this.graphics.drawString("RECORDES", 88, y, 17);
					y += this.graphics.getFont().getHeight() + 5;
					// Rows start 13 px below the mode line, which sits one font height plus 5 px
					// under the title.
					int drawY = y;
					drawY += 13;
					this.graphics.setColor(0);
					
					this.graphics
							.drawString(
									game.displayMode == 11 ? "ARCADE MODE >>"
											: "<< STORY MODE", 88, y, 17);
					for (int i = 0; i < records.length; i++)
						if (i < 10) {
							placings = WibStore.split(records[i], ',');
							// The rank is zero-padded to two digits and followed by a degree sign,
							// giving "01°" through "10°".
							this.graphics.drawString(
									"".concat(
											currentRank < 10 ? "0".concat(String
													.valueOf(String
															.valueOf(currentRank)))
													: "".concat(String
															.valueOf(String
																	.valueOf(currentRank))))
											.concat("°"), 0, drawY, 20);

							// The score is left-padded with zeros to four characters, so "7"
							// becomes "0007" and an empty score becomes "0000".
							if (placings[0].length() == 0)
								placings[0] = "0000";
							else if (placings[0].length() == 1)
								placings[0] = "000".concat(placings[0]);
							else if (placings[0].length() == 2)
								placings[0] = "00".concat(placings[0]);
							else if (placings[0].length() == 3)
								placings[0] = "0".concat(placings[0]);
							
							int scoreX = 20;
							graphics.drawString(placings[0], scoreX, drawY,
									Graphics.TOP | Graphics.LEFT);
							// Each further field starts 3 px after the measured width of the one
							// before it in menuFont.
							scoreX += menuFont.stringWidth(placings[0]) + 3;
							graphics.drawString(placings[1], scoreX, drawY,
									Graphics.TOP | Graphics.LEFT);
							scoreX += menuFont.stringWidth(placings[1]) + 3;
							graphics.drawString(placings[2], scoreX, drawY,
									Graphics.TOP | Graphics.LEFT);
							drawY += menuFont.getHeight();
							currentRank++;
						}
				}
			}
		}
		game.needsRedraw = false;
	}
}
