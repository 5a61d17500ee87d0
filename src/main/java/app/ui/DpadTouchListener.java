/*
 * Turns a finger on the d-pad image into one of eight key presses by testing the raw touch point
 * against eight rectangles in defaultButtonSizes. Each row of that table holds min X, max X, min Y
 * and max Y. Regions are tried in order 0 to 7 and the first match wins. Entering a region
 * releases all eight buttons, highlights one or two of them, sends that region's key code and
 * starts its feedback thread. The pressed flag and the manager's two pointer ids carry state
 * between events, so a held region is not resent on every move.
 */
package app.ui;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class DpadTouchListener implements View.OnTouchListener
{
	private ClassicControlManager game;
	private ImageButton button1;
	private ImageButton button2;
	private ImageButton button3;
	private ImageButton button4;
	private ImageButton button5;
	private ImageButton button6;
	private ImageButton button7;
	private ImageButton button8;
	/**
	 * Set when a region sends its key and cleared on release. While it is true, a move inside a
	 * region sends nothing new unless isOtherPointer returns true.
	 */
	private boolean pressed;
	/**
	 * Fraction of a button size trimmed from one edge of regions 0, 2, 4 and 6; with a size of 100
	 * pixels the edge moves 28 pixels.
	 */
	private float hitScale;
	
	DpadTouchListener(ClassicControlManager g, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3, ImageButton imageButton4, ImageButton imageButton5, ImageButton imageButton6, ImageButton imageButton7, ImageButton imageButton8) 
	{
		super();
		game = g;
		button1 = imageButton;
		button2 = imageButton2;
		button3 = imageButton3;
		button4 = imageButton4;
		button5 = imageButton5;
		button6 = imageButton6;
		button7 = imageButton7;
		button8 = imageButton8;
		pressed = false;
		hitScale = 0.28f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Vibration length
		if(Build.MODEL.contains("IdeaTab A2107A-F") || Build.MODEL.contains("E2303"))
			ClassicControlManager.touchVibrateMs = 50;
		else
			ClassicControlManager.touchVibrateMs = 25;
		
		// Before this switch, touchVibrateMs, which the feedback threads and touch-play listeners
		// read, is reset on every event: 50 on two listed device models and 25 elsewhere.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Get the touch position on X AND Y
			float posX = event.getRawX();
			// Raw coordinates are screen-relative, so the bounds table must be in screen pixels
			// too. The gate below spans from region 1's min X to region 3's max X. A touch outside
			// it changes nothing and leaves any held key down.
			float posY = event.getRawY();
			// Correct the Y position on these models
			if(Build.MODEL.contains("ANE-LX") || Build.MODEL.contains("CLT-L29") || Build.MODEL.contains("EML-L29") ) posY -= (game.offsetOnWidth ? game.offsetPixels : 0);

			new StringBuilder("TP -- RawX: ").append(event.getRawX());
			new StringBuilder("TP -- RawY: ").append(event.getRawY());
			new StringBuilder("TP -- posX: ").append(posX);
			new StringBuilder("TP -- posY: ").append(posY);
			
			// Only touches inside the pad's horizontal bounds are handled
			if (posX > ClassicControlManager.defaultButtonSizes[1][0]  &&  posX < ClassicControlManager.defaultButtonSizes[3][1] )
			{
				new StringBuilder("Inside minX: ").append(ClassicControlManager.defaultButtonSizes[1][0]);
				new StringBuilder("Inside maxX: ").append(ClassicControlManager.defaultButtonSizes[3][1]);
				
				// Region 0
				if (posX > ClassicControlManager.defaultButtonSizes[0][0] && posX < (ClassicControlManager.defaultButtonSizes[0][1] - (ClassicControlManager.buttonSizes[0][2]) * hitScale)  &&  posY > ClassicControlManager.defaultButtonSizes[0][2] && posY < ClassicControlManager.defaultButtonSizes[0][3])
				{
					// Region 0's max X is reduced by buttonSizes[0][2] times hitScale.
					// firstPointerId records the region hit now. If isOtherPointer returns true,
					// pressed is cleared so the block below fires even though a key is held.
					game.firstPointerId = 0;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						// secondPointerId keeps the region that last fired, so it differs from
						// firstPointerId once the finger crosses into another region.
						game.secondPointerId = 0;
						// releaseButtons receives all eight buttons before this region's highlight
						// is set; the key and the feedback follow.
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button1.setPressed(true);
						game.sendKeyDown(52);
						pressed = true;
						(new DirectionThread1(this)).start();
					}
					// break leaves the whole switch, skipping the no-region release at the end of
					// this case.
					break;
				}
				
				// Region 1
				else if (posX > ClassicControlManager.defaultButtonSizes[1][0] && posX < ClassicControlManager.defaultButtonSizes[1][1]  &&  posY > ClassicControlManager.defaultButtonSizes[1][2] && posY < ClassicControlManager.defaultButtonSizes[1][3] )
				{
					// Region 1 highlights button1 and button3, the buttons of regions 0 and 2, and
					// sends 49.
					game.firstPointerId = 1;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						game.secondPointerId = 1;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button1.setPressed(true);
						button3.setPressed(true);
						game.sendKeyDown(49);
						pressed = true;
						(new DirectionThread2(this)).start();
					}
					break;
				}
				
				// Region 2
				else if (posX > ClassicControlManager.defaultButtonSizes[2][0] && posX < ClassicControlManager.defaultButtonSizes[2][1] && posY > ClassicControlManager.defaultButtonSizes[2][2] && posY < (ClassicControlManager.defaultButtonSizes[2][3] - (ClassicControlManager.buttonSizes[2][3]) * hitScale) )
				{
					// Region 2's max Y is reduced by buttonSizes[2][3] times hitScale.
					game.firstPointerId = 2;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
				
					if (!pressed)
					{
						game.secondPointerId = 2;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button3.setPressed(true);
						game.sendKeyDown(50);
						pressed = true;
						(new DirectionThread3(this)).start();
					}
					break;
				}
				
				// Region 3
				else if (posX > ClassicControlManager.defaultButtonSizes[3][0] && posX < ClassicControlManager.defaultButtonSizes[3][1]  &&  posY > ClassicControlManager.defaultButtonSizes[3][2] && posY < ClassicControlManager.defaultButtonSizes[3][3] )
				{
					// Region 3 highlights button2 and button3, the buttons of regions 4 and 2, and
					// sends 51.
					game.firstPointerId = 3;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						game.secondPointerId = 3;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button2.setPressed(true);
						button3.setPressed(true);
						game.sendKeyDown(51);
						pressed = true;
						(new DirectionThread4(this)).start();
					}
					break;
				}
				
				// Region 4
				else if (posX > ClassicControlManager.defaultButtonSizes[4][0] + (ClassicControlManager.buttonSizes[4][2] * hitScale)  &&  posX < ClassicControlManager.defaultButtonSizes[4][1]  &&  posY > ClassicControlManager.defaultButtonSizes[4][2] && posY < ClassicControlManager.defaultButtonSizes[4][3] )
				{
					// Region 4's min X is increased by buttonSizes[4][2] times hitScale.
					game.firstPointerId = 4;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						game.secondPointerId = 4;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button2.setPressed(true);
						game.sendKeyDown(54);
						pressed = true;
						(new DirectionThread5(this)).start();
					}
					break;
				}
				
				// Region 5
				else if (posX > ClassicControlManager.defaultButtonSizes[5][0] && posX < ClassicControlManager.defaultButtonSizes[5][1] && posY > ClassicControlManager.defaultButtonSizes[5][2] && posY < ClassicControlManager.defaultButtonSizes[5][3] )
				{
					// Region 5 highlights button1 and button4, the buttons of regions 0 and 6, and
					// sends 55.
					game.firstPointerId = 5;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						game.secondPointerId = 5;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button1.setPressed(true);
						button4.setPressed(true);
						game.sendKeyDown(55);
						pressed = true;
						(new DirectionThread6(this)).start();
					}
					break;
				}
				
				// Region 6
				else if (posX > ClassicControlManager.defaultButtonSizes[6][0] && posX < ClassicControlManager.defaultButtonSizes[6][1] && posY > (ClassicControlManager.defaultButtonSizes[6][2] + (ClassicControlManager.buttonSizes[6][3]) * hitScale) && posY < ClassicControlManager.defaultButtonSizes[6][3] )
				{
					// Region 6's min Y is increased by buttonSizes[6][3] times hitScale.
					game.firstPointerId = 6;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						game.secondPointerId = 6;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button4.setPressed(true);
						game.sendKeyDown(56);
						pressed = true;
						(new DirectionThread7(this)).start();
					}
					break; 
				}
				
				// Region 7
				else if (posX > ClassicControlManager.defaultButtonSizes[7][0] && posX < ClassicControlManager.defaultButtonSizes[7][1] && posY > ClassicControlManager.defaultButtonSizes[7][2] && posY < ClassicControlManager.defaultButtonSizes[7][3])
				{
					// Region 7 highlights button2 and button4, the buttons of regions 4 and 6, and
					// sends 57.
					game.firstPointerId = 7;
					if(game.isOtherPointer(pressed, game.firstPointerId, game.secondPointerId)) pressed = false;
					
					if (!pressed)
					{
						game.secondPointerId = 7;
						game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
						button2.setPressed(true);
						button4.setPressed(true);
						game.sendKeyDown(57);
						pressed = true;
						(new DirectionThread8(this)).start();
					}
					break;
				}
				
				// No region touched: release the pad if needed
				game.firstPointerId = -1;
				if (pressed)		
				{
					game.secondPointerId = -1;
					pressed = false;
					game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
					game.releaseKeys();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling releases the same way, wherever the finger last was.
			game.firstPointerId = -1;
			if (pressed)		
			{
				game.secondPointerId = -1;
				pressed = false;
				game.releaseButtons(button1, button2, button3, button4, button5, button6, button7, button8);
				game.releaseKeys();
			}
			break;
		}
		 // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs;
		 // later events of the gesture arrive only if that handler claims it.
		 return false;
	}
}
