package Raldeno;

public final class QuitDialog extends TextScreen
{
	public QuitDialog()
    {
        super(false);
        update();
        setHeader(new MessageBar(Application.texts.lookup("ID_QUIT")));
      
        // The "+" marker is appended in the regular font and also passed to setText as the
        // line-break marker.
        String text = Application.texts.lookup("ABORT_APP_TEXT"); String lineBreak = "+";
		
		setText(text + Application.fontRegular.encode(lineBreak), lineBreak);
		
 	 	setTitles(Application.texts.lookup("ID_YES"), Application.texts.lookup("ID_NO"));
		setIcons(MenuImages.softButtonOk, MenuImages.softButtonCancel);
	}
		
	protected final void leftAction()
    {
        Application.getScreenManager().setScreen(new MainMenu());
    }
	
	/**
	 * Confirming stops the application loop; going back returns to the main menu.
	 */
	protected final void confirm()
	{
		Application.stopLoop();
	}	
}
