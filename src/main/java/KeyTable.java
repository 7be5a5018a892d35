/**
 * Maps raw MIDP key codes to game actions. Each table lists the codes for one action, and each
 * predicate scans its own table in order. No code appears in two tables, so at most one predicate
 * is true for a given key.
 */
public final class KeyTable {
    
    /**
     * Negative values are device-specific codes outside the MIDP standard. Positive values are the
     * standard KEY_NUM codes; for example, 53 is KEY_NUM5.
     */
    public static int[] softLeftKey = new int[]{
    	-6
    };
    
    public static int[] softRightKey = new int[]{
		-7
    };
    
    /**
     * Fire comes from either -5 or the 5 digit key.
     */
    public static int[] fireKeys = new int[]{
		-5, 53 
	};
    
    public static int[] upKeys = new int[]{
    	50, -1
    };
    
    public static int[] downKeys = new int[]{
    	56, -2
    };
    
    public static int[] leftKeys = new int[] {
    	52, -3
    };
    
    public static int[] rightKeys = new int[]{
    	54, -4
    };
    
    public static int[] numberOneKeys = new int[]{
    	49
    };

    /**
     * The tables are public arrays, and the predicates read them on every call, so changing a
     * mapping means editing the array.
     */
    public static boolean isFireKey(int keyCode) {
    	for (int i = 0; i < fireKeys.length; i++) {
    		if (keyCode == fireKeys[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isSoftRightKey(int keyCode) {
    	for (int i = 0; i < softRightKey.length; i++) {
    		if (keyCode == softRightKey[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isSoftLeftKey(int keyCode) {
    	for (int i = 0; i < softLeftKey.length; i++) {
    		if (keyCode == softLeftKey[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isLeftKey(int keyCode) {
    	for (int i = 0; i < leftKeys.length; i++) {
    		if (keyCode == leftKeys[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isRightKey(int keyCode) {
    	for (int i = 0; i < rightKeys.length; i++) {
    		if (keyCode == rightKeys[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isUpKey(int keyCode) {
    	for (int i = 0; i < upKeys.length; i++) {
    		if (keyCode == upKeys[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isDownKey(int keyCode) {
    	for (int i = 0; i < downKeys.length; i++) {
    		if (keyCode == downKeys[i]) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static boolean isNumberOneKey(int keyCode) {
    	for (int i = 0; i < numberOneKeys.length; i++) {
    		if (keyCode == numberOneKeys[i]) {
    			return true;
    		}
    	}
    	return false;
    }
}
