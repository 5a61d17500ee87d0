package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

final class Actor implements LanguageCodes, Drawable2
{
	/**
	 * Constant used when the hero directions changes
	 */
	static final int EVENT_TURN_LEFT					= 8776;
	static final int EVENT_TURN_RIGHT					= 4242;
	static final int EVENT_TURN_DOWN					= 2304;
	static final int EVENT_TURN_UP						= 1028;
	static int    facingDirection;
	
	static final int KIND_LEVEL							= -1;

	static final int X_LENGTH = 0;
	static final int Y_LENGTH = 1;
	
	int kind;
	int flags;

	int ownerId;
	
	public Actor target							= null;
	
	  public int attached;
	
	int posX;
	int posY;
	int frame;
	int[] stats;
	boolean active;
	
	public final void HandleBattleInput( int keyIND, int keyPRESSED )
	{
		switch( stats[0] )
		{
			case 4:
				if( keyPRESSED == 1 )
				{
					// Key 1 only unlinks the actor. The break inside this block leaves the switch,
					// so the reset and reinsertion below are skipped.
					if( keyIND == 1 )
					{
						unlink();
						break;
					}
					unlink();
					stats[14] = 0;
					stats[15] = 0;
					insertIntoBucket( this , 5);
				}
				break;
			case 1:
				if( keyIND == 2 )
				{
					Game.battleActionPending = true;
					Game.battleActionType = 1;
					Game.battleActionOwner = ownerId;
				}
				break;
			case 2:
				if( keyPRESSED == 1 )
				{
					if( keyIND == 1 )
					{
						unlink();
						break;
					}
					unlink();
					stats[14] = 0;
					stats[15] = 0;
					insertIntoBucket( this , 5);
					// The name is appended after reinsertion, so each confirmed press adds another
					// entry to the first message line.
					Game.messageLines[0] += ", " + Game.getName(stats[3]);
				}
				break;
			case 3:
				if( keyPRESSED == 1 )
				{
					if( keyIND == 1 )
					{
						unlink();
						break;
					}
					unlink();
					Game.performAction(stats[1] - 258);
					insertIntoBucket( this , 5);
				}
				break;
			// State 0 does not check keyPRESSED.
			case 0:
				if( keyIND == 1 )
				{
					stats[16] = 1;
					this.enqueueTarget( Game.makeCommand( 0, 571, 0 , true) );
					stats[14] = 0;
					stats[15] = 0;
				}
				else
				{
					Game.battleActionPending = true;
					Game.battleActionType = 1;
					Game.battleActionOwner = ownerId;
				}
				break;
		}
	}

	public final void adjustPosition()
	{
		active = false;
		// Actors whose stats[17] is 3 are not moved and switch to state 1 instead.
		if( stats[17] != 3)
		{
				int temp1 = Game.mainActor.posX;
				int temp2 = Game.mainActor.posY;
				stats[18]= facingDirection;
				// Offset from the main actor by 140 units, or 150 when facing down. stats[8] holds
				// 0 up, 1 down, 2 left, 3 right. Any other direction leaves the actor on the main
				// actor's position.
				switch( facingDirection )
				{
					case EVENT_TURN_UP:
						temp2 += MathUtil.toFixed( 140 );
						stats[8] = 0;
					break;
					case EVENT_TURN_LEFT:
						temp1 += MathUtil.toFixed( -140 );
						stats[8] = 2;
					break;
					case EVENT_TURN_RIGHT:
						temp1 += MathUtil.toFixed( 140 );
						stats[8] = 3;
					break;
					case EVENT_TURN_DOWN:
						stats[8] = 1;
						temp2 += MathUtil.toFixed( -150 );
					break;
				}

				posX= temp1;
				posY= temp2;
		}
		if( stats[17] == 3)
			setState( 1 );
	}
	
	public final void attachTo( Actor object )
	{
		// A null object is ignored, and the previous target stays.
		if( object != null )
		{
			target = object;
			attached = 1;
			posX = target.posX - MathUtil.toFixed( 120 );
			posY = target.posY - MathUtil.toFixed( 160 );
		}
	}	
	
	// checks whether the tile (x1, y1) lies inside this actor's bounds, in 16 px tiles
	final boolean containsPoint(int x1, int y1 ) {
		// Both ends are inclusive, so posX 32 with length 16 covers tiles 2 and 3.
		int x = MathUtil.toInt(posX)/16 ;
		int l = (MathUtil.toInt(posX)+stats[X_LENGTH])/16  ;
		int y = MathUtil.toInt(posY)/16 ;
		int t = (MathUtil.toInt(posY)+stats[Y_LENGTH] )/16;
		return (x1>=x && x1 <=l && y1>=y &&y1<=t );
    }
	
	
	final void handleEvent(int event, int extra)
	{
		switch (event)  {
			case 20:
				active = false;
				break;
			case 21:
				active = true;
				Game.registerActive(this);
				break;
			case 24:
				kind = KIND_LEVEL;
				break;
		case 25:
			frame = extra;
			flags |= 1;
			break;
		}
	}
}
