package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;
import app.ui.gfx.GameImage;

public final class PursuitMiniGame extends MiniGameBase implements GameCallback {

    // === images ===
    public static SpriteSheet[] sprites;

    // === world coords ===
    public static int mapIndex;
    public static int mapOffset;

    // === tiles ===
    public static GameImage gridTile;
    public static GameImage borderTile;

    // === state ===
    public static boolean highlightOn;
    public static int highlightLevel;
    public static boolean slotBarActive;

    // === banner ===
    public static int bannerHeight;
    public static int bannerY;
    public static String bannerText;

    public static MediaLayerPlayer[] screens;

    public static boolean actionFlag;
    public static int pendingAction;
    
    // === update + render ===
    private static void updateAndDraw()
    {
        // Nothing is drawn or animated while no quick slot is in use.
        if(!Actor.noSlotsUsed())
        {
            if(!slotBarActive)
            {
                if(Actor.viewMode == 0)
                {
                    // Closing sequence for view mode 0: any sequence from 59 up plays 58 once, and
                    // once 58 finishes, 57 loops.
                    if(screens[10].sequence - 57 >= 2)
                    {
                        screens[10].play(0x3a, 1);
                    } else
                      if(screens[10].sequence - 57 == 1 && screens[10].isFinished())
                      {
                          screens[10].play(0x39, -1);
                      }
                } else
                    if(Actor.viewMode == 1)
                    {
                        // Same pattern for view mode 1, shifted to base 53: 54 plays once, then 53
                        // loops.
                        if(screens[10].sequence - 53 >= 2)
                        {
                            screens[10].play(0x36, 1);
                        } else
                          if(screens[10].sequence - 53 == 1 && screens[10].isFinished())
                          {
                              screens[10].play(0x35, -1);
                          }
                    }
            } else
            {
                int i = Actor.firstFreeSlot();
                if(!Actor.slidingNext && !Actor.slidingPrev)
                {
                    // Frame 0xd is the bar backdrop; it is painted before the slots so they sit on
                    // top of it.
                    sprites[9].paintFrame(graphics, 0xd, 120, 160, 0);
                    if(!Actor.noSlotsUsed())
                    {
                        if(highlightOn)
                        {
                            beginLayer(11);
                            setLayerParam(11, 1, highlightLevel);
                        }
                        // A slot id of 100 or more picks sheet 8, otherwise sheet 7, and the frame
                        // is id % 100, so 105 draws frame 5 of sheet 8.
                        int j = Actor.quickSlotIds[0] >= 100 ? 8 : 7;
                        int j1 = Actor.quickSlotIds[0] % 100;
                        sprites[j].paintFrame(graphics, j1, 120, 276, 0);
                        if(highlightOn)
                            endLayer(11);
                    }
                    // Slots appear around the centre as the count grows: index 1 at x 180, 6 at
                    // 60, 2 at 240, then 5 at 0.
                    if(i > 1)
                    {
                        int k = Actor.quickSlotIds[1] >= 100 ? 8 : 7;
                        int k1 = Actor.quickSlotIds[1] % 100;
                        sprites[k].paintFrame(graphics, k1, 180, 276, 0);
                        if(i > 2)
                        {
                            int l = Actor.quickSlotIds[6] >= 100 ? 8 : 7;
                            int l1 = Actor.quickSlotIds[6] % 100;
                            sprites[l].paintFrame(graphics, l1, 60, 276, 0);
                            if(i > 3)
                            {
                                int i2 = Actor.quickSlotIds[2] >= 100 ? 8 : 7;
                                int i3 = Actor.quickSlotIds[2] % 100;
                                sprites[i2].paintFrame(graphics, i3, 240, 276, 0);
                                if(i > 4)
                                {
                                    int j2 = Actor.quickSlotIds[5] >= 100 ? 8 : 7;
                                    int j3 = Actor.quickSlotIds[5] % 100;
                                    sprites[j2].paintFrame(graphics, j3, 0, 276, 0);
                                }
                            }
                        }
                    }
                    if(i > 1)
                        sprites[9].paintFrame(graphics, 0xe, 120, 160, 0);
                } else
                {
                    sprites[9].paintFrame(graphics, 0xd, 120, 160, 0);
                    // Fade percentages run opposite ways: menuDepth 15 gives k = 75 for the
                    // outgoing slot and k2 = 25 for the incoming one; menuDepth 60 gives k = 0.
                    int k = ((60 - Actor.menuDepth) * 100) / 60;
                    int k2 = 100 - k;
                    int k3 = Actor.menuDepth;
                    // The slide offset moves right when sliding next and left when sliding prev.
                    if(Actor.slidingPrev)
                        k3 = -Actor.menuDepth;
                    // j4: slot fading out, l2: slot fading in, k4: slot whose id is shown fading in
                    int j4 = 0;
                    int k4 = 0;
                    int l2 = 0;
                    if(Actor.slidingPrev)
                    {
                        // The i >= 5 presets stay in effect for case 5, which overrides only k4,
                        // and for case 6, which also overrides only k4.
                        if(i >= 5)
                        {
                            k4 = 3;
                            j4 = 5;
                            l2 = 3;
                        }
                        switch(i)
                        {
                        case 3:
                            k4 = 6;
                            l2 = 2;
                            j4 = 6;
                            break;

                        case 4:
                            k4 = 6;
                            l2 = 3;
                            j4 = 6;
                            break;

                        case 5:
                            k4 = 5;
                            break;

                        case 2:
                            k4 = 0;
                            l2 = 2;
                            j4 = 0;
                            break;
                        }
                    } else
                    {
                        if(i >= 5)
                        {
                            k4 = 4;
                            j4 = 2;
                            l2 = 4;
                        }
                        switch(i)
                        {
                        case 3:
                            k4 = 1;
                            l2 = 5;
                            j4 = 1;
                            break;

                        case 4:
                            k4 = 2;
                            l2 = 5;
                            j4 = 2;
                            break;

                        case 5:
                            k4 = 2;
                            break;

                        case 6:
                            k4 = 3;
                            break;

                        case 2:
                            k4 = 1;
                            l2 = 6;
                            j4 = 1;
                            break;
                        }
                    }
                    for(int l3 = 0; l3 < 7; l3++)
                    {
                        // Index 3 sits at x 300 and index 4 at x -60, just off screen; the one on
                        // the side the bar slides from is skipped.
                        if(l3 == 3 && Actor.slidingNext || l3 == 4 && Actor.slidingPrev)
                            continue;
                        int k5;
                        // Indices 0 to 3 map to x 120, 180, 240, 300; indices 4 to 6 map to -60,
                        // 0, 60.
                        if(l3 <= 3)
                            k5 = 120 + l3 * 60;
                        else
                            k5 = 120 - (7 - l3) * 60;
                        // Negative ids are empty slots and are skipped, except at the fade-in
                        // position l2.
                        if(Actor.quickSlotIds[l3] >= 0 || l3 == l2)
                            if(l3 == l2)
                            {
                                beginLayer(11);
                                setLayerParam(11, 1, k2);
                                // The fade-in position shows the id stored at k4, not its own id.
                                int i4 = Actor.quickSlotIds[k4] >= 100 ? 8 : 7;
                                int i5 = Actor.quickSlotIds[k4] % 100;
                                sprites[i4].paintFrame(graphics, i5, k5 + k3, 276, 0);
                                endLayer(11);
                            } else
                            {
                                if(l3 == j4)
                                {
                                    beginLayer(11);
                                    setLayerParam(11, 1, k);
                                }
                                int j5 = Actor.quickSlotIds[l3] >= 100 ? 8 : 7;
                                int j6 = Actor.quickSlotIds[l3] % 100;
                                sprites[j5].paintFrame(graphics, j6, k5 + k3, 276, 0);
                                if(l3 == l2 || l3 == j4)
                                    endLayer(11);
                            }
                    }
                    if(Actor.slidingPrev)
                        sprites[9].paintFrame(graphics, 0x10, 120, 160, 0);
                    else
                        sprites[9].paintFrame(graphics, 0xf, 120, 160, 0);
                }
                if(Actor.viewMode == 0)
                {
                    // Opening sequence: anything below 59 plays 60 once (57 + 2 for mode 1), then
                    // the matching loop starts when it finishes.
                    if(screens[10].sequence - 57 < 2)
                    {
                        screens[10].play(0x3c, 1);
                    } else
                      if(screens[10].sequence - 57 == 3 && screens[10].isFinished())
                      {
                          screens[10].play(0x3b, -1);
                      }
                } else
                    if(Actor.viewMode == 1)
                    {
                        if(screens[10].sequence - 53 < 2)
                        {
                            screens[10].play(0x38, 1);
                        } else
                          if(screens[10].sequence - 53 == 3 && screens[10].isFinished())
                          {
                              screens[10].play(0x37, -1);
                          }
                    }
            }
            // Painted after the play calls so a newly chosen sequence shows in this frame.
            screens[10].paint();
        }
    }

    // === background ===
    private static void drawBackground() {
        // mapIndex is reset to 90 on every call, so the border always draws at x 90.
        mapIndex = 90;
        setClip(0, 0, 240, 222);
        drawImage(borderTile, mapIndex, 0, 20);
        setClip(0, 0, mapIndex, 222);
        int v;
        int u;
        for(v = 0; v < 320; v += 14)
        {
            // Tiles go leftward from 14 px left of the border down past x = -14, so the partly
            // clipped tile at the left edge is still drawn.
            for(u = mapIndex - 14; u > -14; u -= 14)
                drawImage(gridTile, u, v, 20);

        }

        // The 60 px column from mapIndex is left free of grid tiles.
        setClip(mapIndex + 60, 0, 240 - mapIndex + 60, 222);
        for(v = 0; v < 320; v += 14)
        {
        	for(u = mapIndex + 60; u < 254; u += 14)
                drawImage(gridTile, u, v, 20);

        }

        // The strip below y 222 is tiled across the full width, to the 320 px screen bottom.
        setClip(0, 222, 240, 98);
        for(v = 222; v <= 320; v += 14)
        {
            for(u = 0; u <= 240; u += 14)
                drawImage(gridTile, u, v, 20);

        }

        setClip(0, 0, 240, 0);
        for(v = 0; v <= 14; v += 14)
        {
            for(u = 0; u <= 240; u += 14)
                drawImage(gridTile, u, v, 20);

        }

        // Restores the full 240x320 clip so later drawing is not cut off.
        setClip(0, 0, 240, 320);
    }

    // === banner ===
    private static void drawBanner() {
        graphics.setColor(0);
        // The black fill starts 1 px higher and is 2 px taller than the blue one, leaving a 1 px
        // edge above and below.
        fillRect(0, 49, 240, bannerHeight + 2);
        graphics.setColor(0x101070);
        fillRect(0, 50, 240, bannerHeight);
        // Text is drawn only once the banner has reached its full height of 20.
        if(bannerHeight == 20 && bannerText != null)
            drawString(1, 4, bannerText, bannerY , 60, 6);
    }

    // === string helper ===
    private static String localizedText(int id) {
        if (Config.fullTextSet)
            return getString(id);
        // Without the full text set, ids are folded onto a block starting at 213, so 1005 becomes
        // 218.
        return getString(id % 1000 + 213);
    }

    // === reset ===
    private static void resetTransitions() {
        actionFlag = false;
        pendingAction = -1;
        resetTransition(0);
        resetTransition(1);
    }
}
