/**
 * Holds the per-level cell tables and builds each enemy wave. spawnEnemies reads the shared static
 * cursors cellCount and cellEnemyCount, creates that wave's sprites, places them beside
 * GameEngine.player and advances cellEnemyCount. cellCount picks a block of waves and
 * cellEnemyCount picks the wave inside it, so repeated calls with the same cellCount step through
 * that block in order. When a block has no wave left, or y is outside 0 to 2, the call returns
 * null but still advances the counter. All state is static and shared by every caller.
 */
public final class WaveTable {

    /**
     * Column index into cellX and the other 4 by 6 tables, and the selector of the wave block in
     * spawnEnemies. Valid values are 0 to 5; above that, getCellX throws and spawnEnemies returns
     * null.
     */
    public static int cellCount = 0;

    /**
     * One row for each y from 0 to 3 and one column for each cell. All four rows are equal and
     * rise from 264 to 1660, so getCellX gives the same result for any valid y.
     */
    public static int[][] cellX = {
    	{264, 528, 704, 1056, 1408, 1660,},
    	{264, 528, 704, 1056, 1408, 1660,},
    	{264, 528, 704, 1056, 1408, 1660,},
    	{264, 528, 704, 1056, 1408, 1660,},
    };

    /**
     * Same 4 by 6 shape as cellX, with identical rows rising from 128 to 1400.
     */
    public static int[][] cellY = {
    	{128, 340, 540, 900, 1300, 1400 },
    	{128, 340, 540, 900, 1300, 1400 },
    	{128, 340, 540, 900, 1300, 1400 },
    	{128, 340, 540, 900, 1300, 1400 },
    };

    /**
     * Flags for each row and cell, all false at start, indexed by the same (y, cellCount) pair as
     * the coordinate tables.
     */
    public static boolean[][] cellSpawned = {
    	{false, false, false, false, false, false}, 
    	{false, false, false, false, false, false}, 
    	{false, false, false, false, false, false}, 
    	{false, false, false, false, false, false}
    };
    
    /**
     * Second flag table of the same 4 by 6 shape, also all false at start.
     */
    public static boolean[][] cellCleared = {
    	{false, false, false, false, false, false}, 
    	{false, false, false, false, false, false}, 
    	{false, false, false, false, false, false}, 
    	{false, false, false, false, false, false},
    };
    
    /**
     * Picks the wave within the current cell. spawnEnemies increments it on every call, so a call
     * that returns null still uses up one count.
     */
    public static int cellEnemyCount = 0;

	    /**
	     * Reads row y at the current cell. For example, with cellCount 3, getCellX(2) gives 1056.
	     * Throws ArrayIndexOutOfBoundsException when y is outside 0 to 3 or cellCount is outside 0
	     * to 5.
	     */
	    public static int getCellX(int y) {
	        return cellX[y][cellCount];
	    }

	    /**
	     * Builds and returns the wave chosen by (cellCount, cellEnemyCount) for y from 0 to 2, or
	     * null when no case matches. A left-side enemy gets x = player.x minus its own width minus
	     * 16. A right-side enemy gets x = player.x plus the player's width plus 16. Each gets y =
	     * a row value (120, 150, 180 or 190) plus its own height. Example: player at x 200 with
	     * width 32, enemy width 40 and height 48 on row 150 gives left x 144, right x 248 and y
	     * 198.
	     */
	    public static Sprite[] spawnEnemies(int y) {
	        // Stays null for any combination that no switch case handles.
	        Sprite[] spawn = null;
	        
	        // Logs both cursors before they select the wave, so each spawn can be traced.
	        System.out.println("cellCount:" + cellCount + ", cellEnemyCount:" + cellEnemyCount);

	        // Only y 0, 1 and 2 have waves. y 3 has a row in the cell tables but falls through
	        // here to a null result.
	        if (y == 0 || y == 1 || y == 2) {
	            if (cellCount == 0) {
	            	
	                // Three waves for the first cell: one enemy on each side on row 150; then a
	                // pair on each side on rows 120 and 180; then the first layout again. A fourth
	                // call returns null.
	                switch(cellEnemyCount) {
	                	case 0:
	                		spawn = new Sprite[2];

	                        spawn[0] = Sprite.createEnemy();
	                        // In every wave, enemies placed on the player's left get attack and
	                        // health 3, and enemies on the right get 2, whatever their kind.
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        // Widths and heights are indexed by the sprite's current frame, so the
	                        // offset depends on the frame the create call leaves set.
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 150 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];
	                		break;
	                	case 1:
	                		// Four enemies, one on each side of the player on row 120 and again on
	                		// row 180.
	                		spawn = new Sprite[4];
	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 120 + spawn[1].heights[spawn[1].frame];
	                        
	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        // The second pair sits on row 180 and keeps the same 16-pixel gap
	                        // beside the player.
	                        spawn[2].y = 180 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 2;
	                        spawn[3].health = 2;
	                        spawn[3].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[3].y = 180 + spawn[3].heights[spawn[3].frame];
	                		break;
	                	case 2:
	                		// Repeats the layout and stats of the first wave of this cell.
	                		spawn = new Sprite[2];

	                        spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 150 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];
	                		break;
	                }
	            } else if (cellCount == 1) {
	                // Two waves, each on one side only: four left-side enemies, then four
	                // right-side ones. A third call for this cell returns null.
	                switch(cellEnemyCount) {
	                	case 0:
	                		spawn = new Sprite[4];
	                		// spawn[0] and spawn[1] use the same row and formula, so they get the
	                		// same position when their frames have equal sizes.
	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 3;
	                        spawn[1].health = 3;
	                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
	                        spawn[1].y = 120 + spawn[1].heights[spawn[1].frame];
	                        
	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        spawn[2].y = 150 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 3;
	                        spawn[3].health = 3;
	                        spawn[3].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[3].y = 190 + spawn[3].heights[spawn[3].frame];
	                        break;
	                	case 1:
	                		// All four on the right, on rows 190, 190, 150 and 120, with the same
	                		// x for each.
	                		spawn = new Sprite[4];

	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 2;
	                        spawn[0].health = 2;
	                        spawn[0].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[0].y = 190 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 190 + spawn[1].heights[spawn[1].frame];
	                        
	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 2;
	                        spawn[2].health = 2;
	                        spawn[2].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[2].y = 150 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 2;
	                        spawn[3].health = 2;
	                        spawn[3].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[3].y = 120 + spawn[3].heights[spawn[3].frame];
	                        
	                		break;
	                }
	            } else if (cellCount == 2) {
	                // Three waves. The first two use the advanced kind, one on each side on row
	                // 150. The third has five enemies, all on the right.
	                switch(cellEnemyCount) {
	                	case 0:
	                		spawn = new Sprite[2];
	                		spawn[0] = Sprite.createAdvancedEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 150 + spawn[0].heights[spawn[0].frame];
	                        
	                        spawn[1] = Sprite.createAdvancedEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];
	                		break;
	                	case 1:
	                		// Same advanced pair as the previous wave.
	                		spawn = new Sprite[2];
	                		spawn[0] = Sprite.createAdvancedEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 150 + spawn[0].heights[spawn[0].frame];
	                        
	                        spawn[1] = Sprite.createAdvancedEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];
	                		break;
	                	case 2:
	                		// Four plain enemies on rows 120, 190, 190 and 150, plus one advanced
	                		// enemy on row 150, all on the right at attack and health 2.
	                		spawn= new Sprite[5];
	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 2;
	                        spawn[0].health = 2;
	                        spawn[0].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];
	                        
	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 190 + spawn[1].heights[spawn[1].frame];
	                        
	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 2;
	                        spawn[2].health = 2;
	                        spawn[2].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[2].y = 190 + spawn[2].heights[spawn[2].frame];
	                        
	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 2;
	                        spawn[3].health = 2;
	                        spawn[3].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[3].y = 150 + spawn[3].heights[spawn[3].frame];
	                        
	                        spawn[4] = Sprite.createAdvancedEnemy();
	                        spawn[4].attack = 2;
	                        spawn[4].health = 2;
	                        spawn[4].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[4].y = 150 + spawn[4].heights[spawn[4].frame];
	                		break;
	                }
	            } else if (cellCount == 3) {
	                // Two waves of five: plain enemies all on the right, then advanced enemies all
	                // on the left.
	                switch(cellEnemyCount) {
	                	case 0:
	                		spawn = new Sprite[5];
	                		// Right side, rows 120, 120, 150, 190 and 190.
	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 2;
	                        spawn[0].health = 2;
	                        spawn[0].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 2;
	                        spawn[1].health = 2;
	                        spawn[1].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[1].y = 120 + spawn[1].heights[spawn[1].frame];

	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 2;
	                        spawn[2].health = 2;
	                        spawn[2].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[2].y = 150 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 2;
	                        spawn[3].health = 2;
	                        spawn[3].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[3].y = 190 + spawn[3].heights[spawn[3].frame];

	                        spawn[4] = Sprite.createEnemy();
	                        spawn[4].attack = 2;
	                        spawn[4].health = 2;
	                        spawn[4].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[4].y = 190 + spawn[4].heights[spawn[4].frame];
	                        
	                		break;
	                	case 1:
	                		spawn = new Sprite[5];
	                		// Left side, rows 190, 150, 150, 120 and 120, each at attack and
	                		// health 3.
	                		spawn[0] = Sprite.createAdvancedEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 190 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createAdvancedEnemy();
	                        spawn[1].attack = 3;
	                        spawn[1].health = 3;
	                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];

	                        spawn[2] = Sprite.createAdvancedEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        spawn[2].y = 150 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createAdvancedEnemy();
	                        spawn[3].attack = 3;
	                        spawn[3].health = 3;
	                        spawn[3].x = GameEngine.player.x - spawn[3].widths[spawn[3].frame] - 16;
	                        spawn[3].y = 120 + spawn[3].heights[spawn[3].frame];

	                        spawn[4] = Sprite.createAdvancedEnemy();
	                        spawn[4].attack = 3;
	                        spawn[4].health = 3;
	                        spawn[4].x = GameEngine.player.x - spawn[4].widths[spawn[4].frame] - 16;
	                        spawn[4].y = 120 + spawn[4].heights[spawn[4].frame];
	                		break;
	                }
	            } else if (cellCount == 4) {
	            	// Two waves of five, all on the left at attack and health 3. Each mixes one
	            	// advanced enemy among four plain ones.
	            	switch(cellEnemyCount) {
	                	case 0:
	                		spawn = new Sprite[5];
	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 3;
	                        spawn[1].health = 3;
	                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
	                        spawn[1].y = 120 + spawn[1].heights[spawn[1].frame];

	                        // In this wave the advanced enemy takes the middle row, 150.
	                        spawn[2] = Sprite.createAdvancedEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        spawn[2].y = 150 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 3;
	                        spawn[3].health = 3;
	                        spawn[3].x = GameEngine.player.x - spawn[3].widths[spawn[3].frame] - 16;
	                        spawn[3].y = 190 + spawn[3].heights[spawn[3].frame];

	                        spawn[4] = Sprite.createEnemy();
	                        spawn[4].attack = 3;
	                        spawn[4].health = 3;
	                        spawn[4].x = GameEngine.player.x - spawn[4].widths[spawn[4].frame] - 16;
	                        spawn[4].y = 190 + spawn[4].heights[spawn[4].frame];
	                		break;
	            		case 1:
	            			// Same five left-side slots with the rows in reverse order: 190, 150,
	            			// 150, 120, 120.
	            			spawn = new Sprite[5];
	            			spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 190 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 3;
	                        spawn[1].health = 3;
	                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];

	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        spawn[2].y = 150 + spawn[2].heights[spawn[2].frame];

	                        // In this wave the advanced enemy sits on row 120.
	                        spawn[3] = Sprite.createAdvancedEnemy();
	                        spawn[3].attack = 3;
	                        spawn[3].health = 3;
	                        spawn[3].x = GameEngine.player.x - spawn[3].widths[spawn[3].frame] - 16;
	                        spawn[3].y = 120 + spawn[3].heights[spawn[3].frame];

	                        spawn[4] = Sprite.createEnemy();
	                        spawn[4].attack = 3;
	                        spawn[4].health = 3;
	                        spawn[4].x = GameEngine.player.x - spawn[4].widths[spawn[4].frame] - 16;
	                        spawn[4].y = 120 + spawn[4].heights[spawn[4].frame];
	            			break;
	            	}
	            } else if (cellCount == 5) {
	            	
	                // Last cell with waves: two waves of six, three on each side on rows 120, 150
	                // and 190. A cellCount of 6 or more matches no branch and gives null.
	                switch(cellEnemyCount) {
	                	case 0:
	                		spawn = new Sprite[6];
	                		spawn[0] = Sprite.createEnemy();
	                        spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];

	                        spawn[1] = Sprite.createEnemy();
	                        spawn[1].attack = 3;
	                        spawn[1].health = 3;
	                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
	                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];

	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        spawn[2].y = 190 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 2;
	                        spawn[3].health = 2;
	                        spawn[3].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[3].y = 120 + spawn[3].heights[spawn[3].frame];

	                        spawn[4] = Sprite.createEnemy();
	                        spawn[4].attack = 2;
	                        spawn[4].health = 2;
	                        spawn[4].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[4].y = 150 + spawn[4].heights[spawn[4].frame];

	                        spawn[5] = Sprite.createEnemy();
	                        spawn[5].attack = 2;
	                        spawn[5].health = 2;
	                        spawn[5].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[5].y = 190 + spawn[5].heights[spawn[5].frame];
	                		break;
	                	case 1:
	                		// Same layout as the previous wave, except that the left-side slot on
	                		// row 150 holds a boss chosen by y.
	                		spawn = new Sprite[6];
	                		spawn[0] = Sprite.createEnemy();
	                		spawn[0].attack = 3;
	                        spawn[0].health = 3;
	                        spawn[0].x = GameEngine.player.x - spawn[0].widths[spawn[0].frame] - 16;
	                        spawn[0].y = 120 + spawn[0].heights[spawn[0].frame];
	                        
	                        // the second enemy of this wave depends on the level
	                        if (y == 0) {
		                        // y 0 gets the boss from createFirstLevelBoss. The outer check
		                        // limits y to 0, 1 or 2, so one of the three branches always fills
		                        // spawn[1].
		                        spawn[1] = Sprite.createFirstLevelBoss();
			                    spawn[1].attack = 3;
		                        spawn[1].health = 3;
		                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
		                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame]; 
	                        } else if (y == 1) {
	                        	// y 1 and y 2 both use createBoss, with the same stats and
	                        	// position.
	                        	spawn[1] = Sprite.createBoss();
		                        spawn[1].attack = 3;
		                        spawn[1].health = 3;
		                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
		                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame];
	                        } else if (y == 2) {
	                        	
	                        	spawn[1] = Sprite.createBoss();
		                        spawn[1].attack = 3;
		                        spawn[1].health = 3;
		                        spawn[1].x = GameEngine.player.x - spawn[1].widths[spawn[1].frame] - 16;
		                        spawn[1].y = 150 + spawn[1].heights[spawn[1].frame]; 
	                        }

	                        // The rest of the wave matches the previous six-enemy wave slot for
	                        // slot.
	                        spawn[2] = Sprite.createEnemy();
	                        spawn[2].attack = 3;
	                        spawn[2].health = 3;
	                        spawn[2].x = GameEngine.player.x - spawn[2].widths[spawn[2].frame] - 16;
	                        spawn[2].y = 190 + spawn[2].heights[spawn[2].frame];

	                        spawn[3] = Sprite.createEnemy();
	                        spawn[3].attack = 2;
	                        spawn[3].health = 2;
	                        spawn[3].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[3].y = 120 + spawn[3].heights[spawn[3].frame];

	                        spawn[4] = Sprite.createEnemy();
	                        spawn[4].attack = 2;
	                        spawn[4].health = 2;
	                        spawn[4].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[4].y = 150 + spawn[4].heights[spawn[4].frame];

	                        spawn[5] = Sprite.createEnemy();
	                        spawn[5].attack = 2;
	                        spawn[5].health = 2;
	                        spawn[5].x = GameEngine.player.x + GameEngine.player.widths[GameEngine.player.frame] + 16;
	                        spawn[5].y = 190 + spawn[5].heights[spawn[5].frame];
	                		break;
	                }
	            }
	        }
	        
	        // Incremented on every call, after the wave is chosen, so the next call gets the next
	        // wave of this cell. It rises even when spawn is null, and nothing in this class
	        // resets it.
	        cellEnemyCount++;
	        // Callers must handle null. It is returned for y outside 0 to 2, cellCount outside 0
	        // to 5, or a cellEnemyCount past the last wave of the cell.
	        return spawn;
	    }
	}
