/*
 * Lets the player pick four initials for a high-score entry, each slot kept as an index into the
 * alphabet table of an underscore, 26 letters and 10 digits. loadInitials resets the cursor and
 * reads the saved initials for the current display mode, turning each character back into a table
 * index. Callers change the four indices and the cursor, then call buildInitials so the initialN
 * strings and the joined initials match those indices. draw only paints the initialN strings, so
 * it shows old letters until buildInitials has run.
 */
import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen implements Fonts{

	protected GameCanvas game;
	protected WibStore store;
	protected Graphics graphics;
	
	protected String[] alphabet = {"_", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
		};
	
	
	protected int maxIndex = 3;
	protected int cursor = 0;
	/**
	 * Highest index a slot can reach: 36 for this 37-entry table, which is "9".
	 */
	protected int lastCharIndex = alphabet.length-1;
	
	protected int initial1Index = 0;
	protected int initial2Index = 0;
	protected int initial3Index = 0;
	protected int initial4Index = 0;
	
	protected String initial1 = alphabet[0];
	protected String initial2 = alphabet[0];
	protected String initial3 = alphabet[0];
	protected String initial4 = alphabet[0];
	
	protected String initials = "____";
	
	public HighScoreScreen(GameCanvas game, Graphics g){
		this.game = game;
		this.graphics = g;
		
		store = new WibStore();
		}
	
	public final void loadInitials() {
		cursor = 0;
		lastCharIndex = alphabet.length-1;
			
		initial1Index = 0;
		initial2Index = 0;
		initial3Index = 0;
		initial4Index = 0;
		
		// The saved record must have at least three comma-separated fields; the third one holds
		// the initials.
		initials = WibStore.split(store.loadRecord(game.displayMode),
				',')[2];
		
		if (initials.equals("____")) {
			initial1 = alphabet[0];
			initial2 = alphabet[0];
			initial3 = alphabet[0];
			initial4 = alphabet[0];
		}
		else {
			// Each table entry is compared with all four characters. A character missing from the
			// table leaves its index at 0, so it shows as "_". For example, "AB_9" gives indices
			// 1, 2, 0 and 36.
			for (int i = 0; i < alphabet.length; ++i) {
				if (
						alphabet[i].equals(initials.substring(0, 1))
					) {
					initial1Index = i;
				}
				if (
						alphabet[i].equals(initials.substring(1, 2))
					) {
					initial2Index = i;
				}
				if (
						alphabet[i].equals(initials.substring(2, 3))
					) {
					initial3Index = i;
				}
				if (
						alphabet[i].equals(initials.substring(3, 4))
					) {
					initial4Index = i;
				}
			}
			
			initial1 = alphabet[initial1Index];
			initial2 = alphabet[initial2Index];
			initial3 = alphabet[initial3Index];
			initial4 = alphabet[initial4Index];
			
		}
	}
	
	public final void buildInitials() {
		initial1 = alphabet[initial1Index];
		initial2 = alphabet[initial2Index];
		initial3 = alphabet[initial3Index];
		initial4 = alphabet[initial4Index];
		 
		
		// Exactly four characters, such as "AB_9".
		initials = new StringBuffer().append(initial1)
									.append(initial2)
									.append(initial3)
									.append(initial4).toString();
		}
	
	public final void draw(){
		
		game.clearScreen();
		
		graphics.setColor(0);
		graphics.setFont(menuFont);
		
		graphics.drawImage(game.menuBackground.image,0,0,20);
		
		graphics.drawString("RECORDES",88,30, 17);
		graphics.drawString("Initials",88,42, 17);
		
		graphics.drawImage(game.inputPanel.image,42,74, 20);
		// Anchor 36 is BOTTOM|LEFT, so each letter sits with its bottom at y 73, just above its
		// panel, which starts at y 74.
		graphics.drawString(initial1, 42, 73, 36);
		
		graphics.drawImage(game.inputPanel.image,65,74, 20);
		graphics.drawString(initial2, 65, 73, 36);
		
		graphics.drawImage(game.inputPanel.image,88,74, 20);
		graphics.drawString(initial3, 88, 73, 36);
		
		graphics.drawImage(game.inputPanel.image,111,74, 20);
		graphics.drawString(initial4, 111, 73, 36);
		
		// Slots are 23 px apart starting at x 42, so cursor 2 gives 88, the third panel. The 22x5
		// white outline starts one pixel left of that.
		int cursorOffset = 42+(23*cursor);
		
		graphics.setColor(0xffffff);
		graphics.drawRect(cursorOffset-1, 73, 22, 5);
		
		graphics.drawImage(game.selectIcon.image, 2, 208, 36);
	}
}
