/*
 * Mutable pair of integer coordinates, both starting at zero.
 */
package com.solsatra.android.GAND.GloftGLLO;

final class ViewPosition {
	
	public int posY;
	public int posX;
	
	public ViewPosition()
	{
		this.posX = 0;
		this.posY = 0;
	}

}
