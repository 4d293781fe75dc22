/*
 * Holds the current screen and the canvas it draws on. setScreen hands the canvas to a new screen
 * and updates it at once, so setCanvas must come first. Each frame, update refreshes the screen,
 * advances its time, then drains Engine's event queue and routes soft keys to confirm or
 * leftAction, other keys to the key handlers, and pointer events to the pointer handlers.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScreenManager
{
    public final void setCanvas(Canvas canvas)
    {
        this.canvas = canvas;        
    }

    public final ScreenBase getScreen()
    {
        return screen;
    }

    public final void setScreen(ScreenBase screen)
    {
        this.screen = screen;

        // A null screen is allowed; paint and update then do nothing, which is how the race runs
        // with no menu on top.
        if (this.screen != null)
        {
            this.screen.setCanvas(this.canvas);
            this.screen.update();
        }        
    }

    public final void paint(Graphics g)
    {
        if (screen != null)
        {            
            screen.render(g);
            screen.drawTitleBar(g);
        }
    }

    public final void update(long time)
    {
        if (screen != null)
        {
            screen.update();
            screen.advanceTime(time);

            try
            {
                MenuSlot event = null;

                // Draining stops when the queue is empty or a handler leaves no screen. The screen
                // is checked after each poll, so one event is taken from the queue even when no
                // screen remains.
                while ((event = Engine.pollEvent()) != null &&
                    screen != null)
                {
                    // Negative coordinates mark key events; pressed is true on a press, for keys
                    // and pointers alike.
                    if( event.x < 0 &&
                        event.y < 0 )
                    {
                        if ( event.pressed )
                        {
                            screen.keyReleased(event.keyCode);
                        }
                        else
                        {
                            // On a key event that is not a press, the soft key codes are routed to
                            // confirm and leftAction, and any other code goes to keyPressed.
                            if (event.keyCode == Application.softKeyLeft)
                            {
                                System.out.println("aaaa");
                                screen.confirm();
                            }
                            else if (event.keyCode == Application.softKeyRight)
                            {
                                screen.leftAction();
                            }
                            else
                            {
                                screen.keyPressed(event.keyCode);

                                if (canvas != null && screen != null)
                                    canvas.getGameAction(event.keyCode);
                            }
                        }
                    }
                    else
                    {
                        if(event.pressed)
                        {
                            // A pointer press in the bottom-left soft-button area confirms and one
                            // in the bottom-right area triggers leftAction; handlePointerPressed
                            // still receives the press either way.
                            if( event.x < MenuImages.softButtonOk.getWidth() &&
                                event.y > Application.screenHeight - MenuImages.softButtonOk.getHeight() )
                            {
                                screen.confirm();
                            }
                            else if(event.x > Application.screenWidth - MenuImages.softButtonOk.getWidth() &&
                                event.y > Application.screenHeight - MenuImages.softButtonOk.getHeight() )
                            {         
                                screen.leftAction();
                            }

                            screen.handlePointerPressed(event.x, event.y);

                        }
                        else
                            screen.handlePointerReleased(event.x, event.y);
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
    }
    
    private Canvas canvas;
    private ScreenBase screen = null;

    static
    {
        new Engine();
    }
}
