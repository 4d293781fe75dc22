/*
 * Shows hint or info text in place of a base screen, then returns to it. show and showTitled check
 * shownHints at hint modulo 100, and either open a HintScreen or go straight to the base screen.
 * Ids below 100 take their text from hintKeys, while larger ids build an end-of-championship
 * message numbered hint minus 100. Text that is taller than the view is rewrapped narrower to
 * clear the arrows, and advanceTime scrolls it with the up and down keys.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HintScreen extends ScreenBase { 
	
	public static int HINT_HOT_SEAT = 0;
	
	public static int HINT_CHAMPIONSHIP = 1;
	
	public static int HINT_QUICK_RACE = 5;
	
	public static int HINT_END_OF_CHAMPIONSHIP = 10;
	
	public static int HINT_CHAMPIONSHIP_GOLD = 21;

	/**
	 * One flag per hint modulo 100; a true entry makes show skip straight to the base screen.
	 */
	private static boolean[] shownHints = new boolean[22 + 1];
	
	private static String[] hintKeys = new String[] {
		"ID_HINT_HOTSEAT",
		"ID_HINT_ENTER_CHAMPIONSHIPS",
		"ID_HINT_ENTER_CAREER_SCREEN",
		"ID_HINT_ENTER_GARAGE",
		"ID_HINT_MULTIPLAYER",
		"ID_HINT_ENTER_QUICK_RACE",
		"ID_HINT_ENTER_TIME_ATTACK",
		"ID_HINT_LOCAL_RESULTS",
		"ID_HINT_WORLD_RESULTS",
		"ID_HINT_ENTER_SYNCHRONIZATION",
		"ID_HINT_END_OF_CHAMPIONSHIPS1",
		"ID_GAME_OVER",
		"ID_HINT_START_LEAGUE1",
		"ID_HINT_START_LEAGUE2",
		"ID_HINT_START_LEAGUE3",
		"ID_HINT_PROMOTED_TO_NEXT_LEAGUE1",
		"ID_HINT_PROMOTED_TO_NEXT_LEAGUE2",
		"ID_HINT_END_OF_CHAMPIONSHIPS1",
		"ID_HINT_PROMOTED_TO_NEXT_LEAGUE1B",
		"ID_HINT_PROMOTED_TO_NEXT_LEAGUE2B",
		"ID_HINT_FAILED_CHAMPIONSHIPS",
		"ID_HINT_GOLD_IN_CHAMPIONSHIPS",
		"ID_HINT_NOT_IN_DEMO"
	};
		
	private ScreenBase link;		
	
	private int hint;
	
	private Vector textLines;
	
	private boolean scrollable = false;

	/**
	 * Scroll offset in fixed point pixels (4096 per pixel); 0 shows the top, and negative values
	 * scroll down.
	 */
	private long dy = 0L;
	
	private int textHeight;
	
	private int viewHeight;
	
	/**
	 * Bit 1 enables OK, which returns to link; bit 2 enables Back, which opens the main menu.
	 */
	private int mode;
	
	public static void show(ScreenBase baseScreen, int hint, int screenMode) {		
		if (shownHints[hint % 100] == false) {
			HintScreen screen = new HintScreen(baseScreen, hint, screenMode);
			Application.screenManager.setScreen(screen);			
		} else {			
			Application.screenManager.setScreen(baseScreen);
		}
	}
	
	public static void showTitled(ScreenBase baseScreen, String title, int hint, int screenMode) {
		if (shownHints[hint % 100] == false) {
			// Always opens with both soft buttons (mode 3), and uses title as a text key for the
			// header.
			HintScreen screen = new HintScreen(baseScreen, title, hint, 3);
			Application.screenManager.setScreen(screen);		
		} else {			
			Application.screenManager.setScreen(baseScreen);
		}
	}		
	
	private HintScreen(ScreenBase baseScreen, int hint, int screenMode) {
		
		configure(baseScreen, null, hint, screenMode);
	}

	private HintScreen(ScreenBase baseScreen, String title, int hint, int screenMode) {
		
		configure(baseScreen, title, hint, screenMode);		
	}	
	
	private void configure(ScreenBase baseScreen, String title, int hint, int screenMode) {
		this.link = baseScreen;	
		this.hint = hint;
		mode = screenMode;
		
		if (mode == 1) {
			setIcons(MenuImages.softButtonOk, null);
		} else if (mode == 2) {
			setIcons(null, MenuImages.softButtonBack);
		} else if (mode == 3) {
			setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
		}
		
		// The gold hint and ids of 100 and above get the generic info header.
		if (this.hint != HINT_CHAMPIONSHIP_GOLD && this.hint < 100) {
			if (title == null) {
				setHeader(new MessageBar(Application.texts.lookup("ID_HINT_HEADER")));
			} else {
				setHeader(new MessageBar(Application.texts.lookup(title)));
			}
		} else {
			setHeader(new MessageBar(Application.texts.lookup("ID_INFO")));
		}
		
		// Sets contentHeight to the full height, which must happen before viewHeight copies it.
		update();
		
		viewHeight = contentHeight;
		
		int textWidth = Application.screenWidth;
		
		if (this.hint <= 100) {
			textLines = ImageUtil.splitText(Application.texts.lookup(hintKeys[this.hint]), "+", textWidth, 2);						
		} else {
			textLines = ImageUtil.splitText(Application.texts.lookup("ID_HINT_END_OF_CHAMPIONSHIPS1") + Application.fontRegular.encode(" " + (this.hint - 100) + " ") + Application.texts.lookup("ID_HINT_END_OF_CHAMPIONSHIPS2"), "+", textWidth, 2);			
		}
		
		// Height is the line count times the large font cell height; 12 lines of 16 give 192.
		textHeight = textLines.size() * Application.fontLarge.getCellHeight();
		
		scrollable = textHeight > viewHeight;
		showArrows = scrollable;
		
		if (scrollable) {
			
			int arrowWidth = MenuImages.scrollUp.getWidth();
			
			if (this.hint <= 100) {
				// The text is rewrapped narrower by the arrow width, and its height recomputed,
				// since narrower lines can add lines.
				textLines = ImageUtil.splitText(Application.texts.lookup(hintKeys[this.hint]), "+", textWidth - arrowWidth, 2);
			} else {
				textLines = ImageUtil.splitText(Application.texts.lookup("ID_HINT_END_OF_CHAMPIONSHIPS1") + Application.fontRegular.encode(" " + (this.hint - 100) + " ") + Application.texts.lookup("ID_HINT_END_OF_CHAMPIONSHIPS2"), "+", textWidth - arrowWidth, 2);			
			}
			
			textHeight = textLines.size() * Application.fontLarge.getCellHeight();
		}
	}
	
	public final void paint(Graphics g) {
		
		if (showArrows) {
			drawArrows(g);
		}
		
		int lineHeight = Application.fontLarge.getCellHeight();
		int centeringOffset = 0;
		
		if (scrollable == false) {
			// Short text is centred vertically: a 200-pixel view with 5 lines of 20 gives an
			// offset of 50.
			centeringOffset = (viewHeight - lineHeight * textLines.size()) / 2;
		}
		
		g.setClip(0, top, width, viewHeight);
		
		for (int j = 0; j < textLines.size(); ++j) {
			int lineY = top + contentY + j * lineHeight + (int)dy / 4096 + centeringOffset;
			
			// Lines off screen are skipped, and the clip limits drawing to the view area.
			if (lineY >= 0 && lineY <= Application.screenHeight) {
				if (showArrows == false) {
					drawText(g, (String)textLines.elementAt(j), width/2, lineY, Graphics.TOP | Graphics.HCENTER, 2);
				} else {
					int arrowWidth = MenuImages.scrollUp.getWidth();
					// With arrows shown, the text is centred left of middle by half the arrow
					// width.
					drawText(g, (String)textLines.elementAt(j), width/2 - arrowWidth/2, lineY, Graphics.TOP | Graphics.HCENTER, 2);
				}
			}
		}
	}
		
	protected final void leftAction() {
		
		if ((mode & 2) > 0) {
			Application.screenManager.setScreen(new MainMenu());
		}
	}
	
	protected final void confirm() {
		
		if ((mode & 1) > 0) {
			Application.screenManager.setScreen(link);
		}
	}
	
	public final void advanceTime(long dt) {
		
		super.advanceTime(dt);		
		
		if (scrollable) {		
		
			if (Application.isUpPressed()) {
			
				if (dy < 0) {
					// Up moves the text down by 30 pixels per 4096 of dt until dy is no longer
					// negative.
					dy += dt * 30;
				}
			} 
			if (Application.isDownPressed()) {	
				
				int lineHeight = Application.fontLarge.getCellHeight();					
				// Lowest offset: with 20-pixel lines, 10 lines and a 100-pixel view, -20 × (11 -
				// 5) = -120 pixels.
				int minOffset = -lineHeight * (textLines.size() + 1 - viewHeight / lineHeight);
			
				if (dy > minOffset * 4096) {
					dy -= dt * 30;
				}
			}
		}
	}
	
   /**
    * Only fire (or key 5) acts, by calling confirm; scrolling reads Application.isUpPressed and
    * isDownPressed instead.
    */
   protected final void keyPressed(int keyCode) {
		int action = canvas.getGameAction(keyCode);
		
		// number keys act as directions and fire
		if (keyCode == Canvas.KEY_NUM2) {
			action = Canvas.UP;
		} else if (keyCode == Canvas.KEY_NUM8) {
			action = Canvas.DOWN;
		} else if (keyCode == Canvas.KEY_NUM4) {
			action = Canvas.LEFT;
		} else if (keyCode == Canvas.KEY_NUM6) {
			action = Canvas.RIGHT;
		} else if (keyCode == Canvas.KEY_NUM5) {
			action = Canvas.FIRE;
		}
		
		switch (action) {
			case Canvas.FIRE:
				confirm();
				break;
		}	
    }	
   
	protected final void keyReleased(int key) {}
   
	/**
	 * The content area is the whole screen.
	 */
	public final void update() {		
		contentX = 0;
		contentWidth = width;
		contentY = 0;
		contentHeight = height;		
	}	
}
