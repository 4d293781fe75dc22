/*
 * Message screen shown when a checkpoint is missed, offering a retry of the race or a jump to the
 * results.
 */
package Raldeno;

public final class FailedCheckpointScreen extends TextScreen
{
    public FailedCheckpointScreen()
    {
        super(true);
        this.update();
        this.setHeader(new MessageBar(Application.texts.lookup("ID_INFO")));
        this.setText(Application.texts.lookup("ID_FAILED_TO_REACH_CHECKPOINT"), "+");
        this.setIcons(MenuImages.softButtonOk, MenuImages.softButtonCancel);
        this.setTitles(Application.texts.lookup("SOFT_BUTTON_OK"), null);
    }

    /**
     * Restarts the race for the current mode with loadTrack 0, so the track stays loaded and only
     * the camera resets. It then installs a new RaceScene at the current round, unpauses, closes
     * this screen and restarts the music. A mode other than 2, 3 or 5 still gets the new scene,
     * without a restart.
     */
    protected final void confirm()
    {
        if (MainMenu.nextMode == 2)
        {
            Championship.startQuickRace(0);
        }
        else
        {
            if (MainMenu.nextMode == 3)
            {
                Championship.startChampionshipRace(0);
            }
            else
            {
                if (MainMenu.nextMode == 5)
                {
                    Championship.startHotSeatRace(0);
                }
            }
        }

        Application.getRace().setScene(new RaceScene(Championship.trackIndex, Championship.groupIndex, Application.world.roundIndex));
        Application.getRace().unpause();
        Application.getScreenManager().setScreen((ScreenBase) null);
        Application.playMusic("/skiJump.mid");
    }

    /**
     * Writes 999999 into slotPos[0], then unpauses, closes this screen and shows RaceResultsScreen
     * as the scene in place of the race.
     */
    protected final void leftAction()
    {
        Application.world.slotPos[0] = 999999;
        Application.getRace().unpause();
        Application.getScreenManager().setScreen((ScreenBase) null);
        Application.getRace().setScene(new RaceResultsScreen());
    }
}
