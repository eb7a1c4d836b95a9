/*
 * Game modes with the integer codes they are stored as; valueOf(int) maps a code back, returning
 * null for an unknown one.
 */
package ru.evvalin.archmage.model;

public enum GameType {

    DEFAULT(0), DEATHMATCH(1), TOWERBUILD(2), CHELLENGE(3);

    private int type;

    GameType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }

    /**
     * True for every code except 0, including codes no mode uses.
     */
    public static boolean specialType(int gameType){
        return !(DEFAULT.getType() == gameType);
    }

    public static GameType valueOf(int gameType){
        GameType[] gameTypes = GameType.values();
        for (int i = 0; i < gameTypes.length; i++) {
            GameType type = gameTypes[i];
            if ( type.getType() == gameType){
                return type;
            }
        }
        return null;
    }
}
