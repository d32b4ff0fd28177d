/*
 * Runs a small shooting game on a canvas: five columns of coloured gems descend while the player
 * moves a ship between columns, changes its colour and fires a shot that clears a gem of the same
 * colour. startGame must run first: it fetches the shared player data and high-score objects, cuts
 * sprite sheets into per-colour and per-digit frames, loads sound clips and calls resetGame before
 * setting gameOn. Each paint call draws background, gems, laser strip, ship and HUD, then calls
 * updateGame, so the logic advances once per repaint, scaled by elapsed time in 32 ms ticks.
 * keyPressed only sets targets and flags that updateGame consumes. Play leaves through switchTo to
 * the game-over, next-level or menu screen, and releaseResources closes the clips.
 */
import game.engine.SpriteSheet;
import game.engine.SoundClip;
import game.engine.BaseCanvas;
import game.engine.DeviceUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ShipGame extends BaseCanvas
{
    /* resources */
    SpriteSheet barSprite;
    SpriteSheet backgroundSprite;
    SpriteSheet sprite16;

    /**
     * Frames cut from one sheet each in startGame; ship, gem and blob arrays are indexed by colour
     * 0..4, laserSprites by frame 0..3 and digitSprites by digit 0..9.
     */
    SpriteSheet[] shipSprites;
    SpriteSheet[] gemSprites;
    SpriteSheet[] laserSprites;
    SpriteSheet[] blobSprites;
    SpriteSheet[] digitSprites;
    
    /**
     * Holds a whole sheet only while it is being cropped; startGame clears it once all frames are
     * cut.
     */
    SpriteSheet temp;

    SoundClip laserClip;
    SoundClip moveClip;
    SoundClip criteriareachedsound;
    SoundClip wrongclip;

    /* persistent data */
    LanguageFile playerData;
    HighScores highScores;

    /* screens */
    BaseCanvas nextScreen;
    BaseCanvas gameOverScreen;
    BaseCanvas extraScreen;
    BaseCanvas winScreen;
    BaseCanvas menuScreen;

    /* gems */
    int[] gemY;
    /**
     * Colour index 0..4 selects a gemSprites frame; 127 marks an empty column, which drawGems
     * skips.
     */
    int[] gemColor;

    /**
     * Number of ticks that must be exceeded before the gems drop one pixel; set from the level in
     * resetGame.
     */
    int dropDelay;

    int dropTicks;

    /**
     * Set to 1 by a key press and cleared by updateGame once shipX reaches targetX, so the ship
     * glides between columns instead of jumping.
     */
    int rightHeld;
    int leftHeld;

    /**
     * Current time in 32 ms units, refreshed each paint; its low bits drive the laser strip
     * animation and the death blink.
     */
    int frameTick;

    /**
     * 1 when the canvas is larger than 96x64, so the next paint blacks out the area outside the
     * clip rectangle once.
     */
    int clearScreen;

    int spriteCount;
    int loadIndex;

    long time;
    /**
     * time2 is the timestamp of the last update that counted at least one tick; dt is the ticks
     * counted since then.
     */
    long time2;
    long dt;

    /**
     * paint and keyPressed return at once while this is false, so nothing runs before startGame
     * has loaded everything.
     */
    boolean gameOn;

    /**
     * Advances on every update with a live shot and again each time a new colour is drawn, so the
     * next colour depends on how long shots take to land.
     */
    int seqIndex;

    /**
     * Source of replacement gem colours; each value is reduced modulo 5 when read.
     */
    static final byte[] seq = { 20, 7, 12, 21, 37, 6, 28, 9, 19, 4, 3, 15, 11, 14, 39, 21, 30, 25, 30, 31, 32, 6, 25, 12, 13, 36, 20, 16, 24, 31, 37, 34,
            34, 26, 30, 23, 15, 14, 8, 33, 16, 18, 39, 5, 8, 38, 29, 16, 31, 30, 38, 1, 12, 30, 9, 23, 1, 38, 12, 2,
            17, 36, 22, 4, 22, 10, 19, 9, 19, 16, 34, 17, 14, 15, 1, 6, 20, 27, 3, 16, 30, 9, 13, 9, 11, 12, 35, 1,
            26, 15, 27, 29, 37, 9, 33, 38, 31, 17, 26, 32, 6, 11, 5, 34, 30, 8, 5, 11, 32, 8, 22, 28, 7, 39, 10, 17,
            30, 34, 35, 39, 15, 17, 5, 18, 9, 39, 26, 24, 9, 18, 31, 3, 19, 6, 9, 37, 24, 39, 19, 31, 29, 15, 19, 21,
            3, 23, 13, 5, 31, 28, 17, 28, 3, 38, 22, 29, 23, 25, 31, 7, 12, 11, 27, 11, 22, 16, 12, 17, 22, 19, 24, 16,
            5, 10, 1, 39, 4, 15, 25, 14, 22, 14, 22, 19, 6, 24, 6, 22, 11, 34, 33, 33, 35, 23, 21, 6, 26, 27, 10, 4, 32,
            7, 16, 14, 33, 5, 10, 7, 19, 15, 20, 20, 14, 21, 4, 20, 24, 29, 22, 13, 32, 23, 10, 26, 22, 31, 35, 35, 2,
            32, 36, 25, 6, 12, 6, 11, 33, 21, 1, 8, 0, 14, 24, 20, 21, 6, 32, 1, 1, 15, 24, 0, 25, 36, 14, 29 };

   static final byte dyTable[] = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 6, 6, 7, 8, 9, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25,
            27, 28, 29, 31, 32, 33, 35, 36, 38, 39, 40, 42, 43, 45, 46, 48, 49, 51, 53, 54, 56, 57, 59, 60, 62 };

    /**
     * Closes the four clips and drops references to sprites and gem arrays. Any exception is
     * printed rather than thrown, and the steps after it are skipped.
     */
    public void releaseResources() 
    {
        try
        {
            // Cleared first so paint and keyPressed stop acting before the objects below are
            // released.
            gameOn = false;

            laserClip.close();
            moveClip.close();

            laserClip = null;
            moveClip = null;

            criteriareachedsound.close();
            wrongclip.close();

            criteriareachedsound = null;
            wrongclip = null;

            backgroundSprite = null;
            barSprite = null;

            shipSprites = null;
            laserSprites = null;
            gemSprites = null;
            blobSprites = null;
            digitSprites = null;

            gemY = null;
            gemColor = null;
            
            System.gc();
        }
        catch (Exception e)
        {
            System.out.println("game closedown exception " + e.toString());
        }
    }

    public ShipGame() 
    {
        super("game");
    }

    public void paint(Graphics g) 
    {
        if (!gameOn)
        {
            return;
        }
      
        try
        {
            // Shifting the millisecond clock right by 5 gives 32 ms units; the int cast keeps only
            // the low bits, which is all the masks below use.
            frameTick = (int) (System.currentTimeMillis() >> 5);
    
            // Runs once: fills the whole canvas black, after which drawing stays inside the clip
            // rectangle.
            if (clearScreen == 1) 
            {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                clearScreen = 0;
            }
    
            // Draw order matters: background first, then gems, laser strip, ship, and the HUD on
            // top.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            backgroundSprite.draw(g, originX, originY + 8);
    
            drawGems(g);
            
            // (frameTick >> 1) & 3 cycles through the four laser frames, one step every 64 ms.
            laserSprites[(frameTick >> 1) & 3].draw(g, originX, originY + 48);
    
            drawShip(g);
    
            drawHud(g);
    
            // Logic runs after drawing, so the picture shows the state from before this update. An
            // exception in any step is caught and skips the rest of the frame.
            updateGame();
        }
        catch (Exception e)
        {
            System.out.println("Paint excp. " + e.toString());
        }    
    }

    protected void keyPressed(int keyCode) 
    {
        if (!gameOn)
        {
            return;
        }
      
        int gameAction = this.getGameAction(keyCode);

        try
        {
            
            if (gameAction == Canvas.UP) 
            {
                // Colour wraps through 0..4, the five sprite frames; firing copies it to the shot.
                playerData.shipColor++;
                
                if (playerData.shipColor > 4)
                {
                    playerData.shipColor = 0;
                }
            }
            
            if (gameAction == Canvas.DOWN) 
            {
                playerData.shipColor--;
                
                if (playerData.shipColor < 0)
                {
                    playerData.shipColor = 4;
                }
            }            
            
            // targetX moves in 16-pixel steps and stays within 4..68: from 36, left gives 20 then
            // 4, right gives 52 then 68.
            if (gameAction == Canvas.LEFT) 
            {
                if (playerData.targetX > 4)
                {
                    playerData.targetX -= 16;
                }
    
                leftHeld = 1;
            }
    
            if (gameAction == Canvas.RIGHT) 
            {
                if (playerData.targetX < 68)
                {
                    playerData.targetX += 16;
                }
                
                rightHeld = 1;
            }
    
            // Raw key code -6 fires as well as the FIRE game action.
            if (gameAction == Canvas.FIRE || keyCode == -6) 
            {
                // Only one shot can be live at a time; firing is ignored until laserLive returns to
                // 0.
                if (playerData.laserLive == 0) 
                {
                    // The shot starts 4 pixels right of the ship, which fixes its column: shipX 4
                    // gives laserX 8, column 0; shipX 68 gives 72, column 4.
                    playerData.laserX = playerData.shipX + 4;
                    playerData.laserY = playerData.shipY;
    
                    playerData.laserColor = playerData.shipColor;
    
                    playerData.laserLive = 1;
                    playerData.sectionM = 0;
    
                    // Sounds play only when soundMode is positive, and vibration only when vibrationMode
                    // is 1.
                    if (playerData.soundMode > 0)
                    {
                        laserClip.play();
                    }
                }
            }
    
            // Raw key code -7 or the star key opens menuScreen.
            if (keyCode == -7 || keyCode == KEY_STAR) 
            {
                switchTo(menuScreen);
            }
        }
        catch (Exception e)
        {
            System.out.println("key excp. " + e.toString());
        }
    }

    /**
     * Puts ship, shot and gem state back to their start values for the current playerData.level;
     * it reads playerData, so it must run after that is fetched.
     */
    void resetGame() 
    {
        playerData.shipX = 36;    // ship x
        playerData.shipY = 48;    // y

        playerData.targetX = 36;    // ship x pos/dest x pos

        playerData.laserX = 36;    // laser x
        playerData.laserY = 48;    // laser y

        playerData.laserColor = 0;     // laser type
        playerData.laserLive = 0;     // laser live

        playerData.sectionM = 0;

        playerData.shipDead = 0;     // ship dead

        playerData.deathTicks = 0;

        playerData.shipColor = 0;

        // The gem quota grows by 2 per level and is capped at 90: level 5 gives 40, level 30 or
        // above gives 90.
        playerData.gemsLeft = 30 + playerData.level * 2;

        if (playerData.gemsLeft > 90)
        {
            playerData.gemsLeft = 90;
        }

        leftHeld = 0;
        rightHeld = 0;

        frameTick = 0;
        dropTicks = 0;
        seqIndex = 0;
        
        // phase 0 is active play; any other value makes updateGame advance the level.
        phase = 0;

        // Level 0 waits for more than 12 ticks per drop; level 8 and above stay at the floor of 4.
        dropDelay = 12 - playerData.level;
        
        if (dropDelay < 4)
        {
            dropDelay = 4;
        }

        gemY = new int[5];
        gemColor = new int[5];

        int i;

        for (i = 0; i < 5; i++) 
        {
            gemY[i] = 0;
            // Starting colours differ by level: with level 0, columns 0..4 get 0, 3, 1, 4, 2.
            gemColor[i] = (i + playerData.level) * 13 % 5;
        }      
        
    }

    /**
     * Gems left shows as two digits at x 75 and 79, the score as five digits from x 33; larger
     * values show only their low digits, e.g. score 123456 shows 23456.
     */
    void drawHud(Graphics g)     
    {
        barSprite.draw(g, originX, originY);

        int d1;
        int d2;
        int d3;
        int d4;
        int d5;

        int m;

        m = 75;

        int uscore = playerData.gemsLeft;

        // gemsLeft 34 gives d1 3 and d2 4.
        d1 = (uscore / 10) % 10;
        d2 = uscore % 10;

        digitSprites[d1].draw(g, originX + m, originY);
        m += 4;
        digitSprites[d2].draw(g, originX + m, originY);
        m += 4;

        uscore = playerData.score;

        // A negative score draws as zeros, since % on a negative int gives a negative digit that
        // would not index digitSprites.
        if (uscore > 0) 
        {
            d1 = (uscore / 10000) % 10;
            d2 = (uscore / 1000) % 10;
            d3 = (uscore / 100) % 10;
            d4 = (uscore / 10) % 10;
            d5 = uscore % 10;
        }
        else
        {
            d1 = 0;
            d2 = 0;
            d3 = 0;
            d4 = 0;
            d5 = 0;
        }

        m = 33;

        digitSprites[d1].draw(g, originX + m, originY);
        m += 4;

        digitSprites[d2].draw(g, originX + m, originY);
        m += 4;
        
        digitSprites[d3].draw(g, originX + m, originY);
        m += 4;
        
        digitSprites[d4].draw(g, originX + m, originY);
        m += 4;
        
        digitSprites[d5].draw(g, originX + m, originY);
        m += 4;
        
    }

    public void startGame()
    {
      try
      {
          DeviceUtil.setBacklight(0, 100);

          // An exception anywhere in startup is caught below and leaves gameOn false, so the
          // canvas stays inert.
          playerData = (LanguageFile) getShared("playerdata");
          highScores = (HighScores) getShared("highscores");

          time = System.currentTimeMillis();

          System.out.println("bg");

          backgroundSprite = new SpriteSheet("ccbg.mbp");
          barSprite = new SpriteSheet("ccbar.mbp");

          spriteCount = 5;

          temp = new SpriteSheet("ccgems.mbp");

          gemSprites = new SpriteSheet[spriteCount];
  
          // Each sheet is a vertical strip of equal frames: gem frame i is the 16x8 block at y
          // 8*i, so colour 3 starts at y 24.
          for (loadIndex = 0; loadIndex < spriteCount; loadIndex++) 
          {
              gemSprites[loadIndex] = temp.crop(0, loadIndex * 8, 16, 8);
          }

          temp = new SpriteSheet("ccship.mbp");

          shipSprites = new SpriteSheet[spriteCount];
    
          for (loadIndex = 0; loadIndex < spriteCount; loadIndex++) 
          {
              // Ship frames are 24x16, so frame i starts at y 16*i.
              shipSprites[loadIndex] = temp.crop(0, loadIndex * 16, 24, 16);
          }      

          temp = new SpriteSheet("ccblob.mbp");

          blobSprites = new SpriteSheet[spriteCount];
      
          for (loadIndex = 0; loadIndex < spriteCount; loadIndex++) 
          {
              blobSprites[loadIndex] = temp.crop(0, loadIndex * 8, 8, 8);
          }      
      
          temp = new SpriteSheet("laser.mbp");

          laserSprites = new SpriteSheet[4];
      
          for (loadIndex = 0; loadIndex < 4; loadIndex++) 
          {
              // Laser frames span the full 96-pixel width, one 8-pixel row each.
              laserSprites[loadIndex] = temp.crop(0, loadIndex * 8, 96, 8);
          }

          temp = new SpriteSheet("numbers.mbp");

          digitSprites = new SpriteSheet[10];
      
          for (loadIndex = 0; loadIndex < 10; loadIndex++) 
          {
              // Digit d is the 4x8 block at y 8*d, so 7 starts at y 56.
              digitSprites[loadIndex] = temp.crop(0, loadIndex * 8, 4, 8);
          } 

          temp = null;

          System.gc();

          moveClip = new SoundClip("move");
          criteriareachedsound = new SoundClip("good");
          wrongclip = new SoundClip("wrong");
          laserClip = new SoundClip("laser3");

          // resetGame reads playerData, so it must follow the getShared calls above.
          resetGame();

          // Timestamps are taken again after loading so the first dt does not include load time.
          time = System.currentTimeMillis();
          time2 = time;          
      
          dt = 1;
          frameTick = 0;
      
          if (getWidth() > 96 || getHeight() > 64) 
          {
              clearScreen = 1;
          }

          gameOn = true;
     }
     catch (Exception e)
     {     
         System.out.println("Start exception " + e.toString());
     }
    }

    int phase;
    
    /**
     * Draws the ship, and the shot blob if one is live, at offsets from originX and originY.
     */
    void drawShip(Graphics g) 
    {
        if (playerData.shipDead == 0)
        {
            shipSprites[playerData.shipColor].draw(g, originX + playerData.shipX, originY + playerData.shipY);
        }
        else
        {
            // While dead the ship blinks: it shows for 4 of every 8 frameTick units, about 128 ms
            // on and 128 ms off.
            if ((frameTick & 7) < 4) 
            {
                shipSprites[playerData.shipColor].draw(g, originX + playerData.shipX, originY + playerData.shipY);
            }
        }

        if (playerData.laserLive == 1)
        {
            // The blob is drawn 6 pixels right of laserX, so 10 right of the ship.
            blobSprites[playerData.laserColor].draw(g, originX + playerData.laserX + 6, originY + playerData.laserY);
        }
    }

    void updateGame() 
    {
        long time3 = System.currentTimeMillis();
        // If under 32 ms has passed, dt is 0 and time2 stays put, so short frames add up: 20 ms
        // then 20 ms more gives dt 0, then 1.
        dt = (time3 - time2) >> 5;

        if (dt > 0) 
        {
          time2 = time3;
        }

        if (phase == 0)
        {        
            if (playerData.shipDead == 1) 
            {
                playerData.deathTicks += dt;
    
                // The death blink lasts about 64 ticks, roughly two seconds, before the game-over
                // screen is shown.
                if (playerData.deathTicks > 64 - dt) 
                {
                  switchTo(gameOverScreen);
                  return;
                }
            } else
            {
                if (leftHeld == 1) 
                {
                    // The ship moves 2 pixels per tick; the shot below moves 4.
                    playerData.shipX -= dt << 1;
        
                    // Movement stops exactly at the destination column, so a large dt cannot
                    // overshoot targetX.
                    if (playerData.shipX < playerData.targetX) 
                    {
                      playerData.shipX = playerData.targetX;
                      leftHeld = 0;
                    }
                }
      
                if (rightHeld == 1) 
                {
                    playerData.shipX += dt << 1;
        
                    if (playerData.shipX > playerData.targetX) 
                    {
                      playerData.shipX = playerData.targetX;
                      rightHeld = 0;
                    }
                }
      
                if (playerData.laserLive == 1)
                {
                    playerData.laserY -= dt << 2;

                    // Columns are 16 pixels wide, so laser x 36 gives column 2. The result is
                    // clamped to 0..4 so the gemY and gemColor lookups stay in bounds.
                    int gemX = playerData.laserX >> 4;
        
                    if (gemX < 0)
                    {
                        gemX = 0;
                    }
        
                    if (gemX > 4)
                    {
                        gemX = 4;
                    }
        
                    // A hit counts once the laser's y is within 8 pixels below the gem's top edge.
                    // gemY holds the gem's y offset, which grows as the gem descends.
                    if (playerData.laserY < gemY[gemX] + 8) 
                    {
                        if ((gemColor[gemX] == playerData.laserColor) && (playerData.shipDead == 0)) 
                        {
                              if (playerData.soundMode > 0)
                              {
                                  criteriareachedsound.play();
                              }
                
                              if (playerData.vibrationMode == 1)
                              {
                                  DeviceUtil.vibrate(10);
                              }
                
                              // Earlier hits score more: a gem at y 10 gives 30, one at y 0 gives
                              // 40.
                              playerData.score += 40 - gemY[gemX];
                
                              gemY[gemX] = 0;
                
                              // A hit made while more than 5 gems are left refills the column, so
                              // at 5 left all five columns hold gems and each later hit empties
                              // one.
                              if (playerData.gemsLeft > 5)
                              {
                                  gemColor[gemX] = (seq[seqIndex % 256] % 5);
                                  seqIndex++;
                              }
                              else
                              {
                                  gemColor[gemX] = 127;
                              }
                
                              playerData.gemsLeft--;
                
                              // The level ends when the remaining count reaches zero. Phase 2
                              // makes the next update advance level and show nextScreen.
                              if (playerData.gemsLeft == 0) 
                              {
                                  phase = 2;                
                              }
                        } 
                        else 
                        {
                              if (playerData.soundMode > 0)
                              {
                                  wrongclip.play();
                              }
                
                              if (playerData.vibrationMode == 1)
                              {
                                  DeviceUtil.vibrate(40);
                              }
                
                              // A shot reaching a gem of the wrong colour pushes every gem down 4
                              // pixels, closer to the 40 limit.
                              int i;
                
                              for (i = 0; i < 5; i++)
                              {
                                  gemY[i] += 4;
                              }              
                        }
              
                        // The shot ends on any contact, matched or not.
                        playerData.laserLive = 0;
                    }
        
                    if (playerData.laserY < 0)
                    {
                        playerData.laserLive = 0;
                    }
        
                    // Counts every update with a live shot, including the one that ends it.
                    seqIndex++;          
                }
      
                dropTicks += dt;
      
                // dropDelay sets the descent rate. All gems drop one pixel each time more than
                // dropDelay ticks have built up.
                if (dropTicks > dropDelay)
                {
                    // One pass lowers all five gems together; several can pass 40 in the same
                    // pass.
                    int i = 0;
        
                    while (i < 5)
                    {                      
                        gemY[i]++;
            
                        // Any gem past y 40 kills the ship. The death animation then runs in the
                        // shipDead branch above.
                        if (gemY[i] > 40) 
                        {
                            if (playerData.vibrationMode == 1)
                            {
                                DeviceUtil.vibrate(100);
                            }
                            playerData.shipDead = 1;
                        }                      
                        
                        i++;
                    }                  
        
                    // Reset to 0 rather than reduced, so extra ticks are dropped: with dropDelay
                    // 12, dropTicks must reach 13, and a jump to 20 still yields only one pixel.
                    dropTicks = 0;
        
                }              
            }
        }
        else
        {
            // Any phase other than 0 lands here; the level rises and nextScreen takes over.
            playerData.level++;            
            switchTo(nextScreen);
        }
    }

    /**
     * Columns are drawn at x 8, 24, 40, 56 and 72 from originX, each at its own gemY; the do-while
     * runs exactly five times.
     */
    void drawGems(Graphics g) 
    {
        int m = 8;
        int t = 0;

        do 
        {
            int gY = gemY[t];

            if (gemColor[t] < 127)
            {
                gemSprites[gemColor[t]].draw(g, originX + m, originY + gY);
            }            
            
            m+=16;      

        } while (++t < 5);
    }
}
