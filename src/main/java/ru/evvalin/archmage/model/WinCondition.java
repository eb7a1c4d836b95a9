/*
 * Lists the ways a game can be won, each tied to an integer code that fromType turns back into a
 * constant.
 */
package ru.evvalin.archmage.model;

public enum WinCondition {
    NO(0),
    TOWER(1), //На вышку
    RESOURCE(3), //На стену+ресурсы
    DESTROY(2), //На разрушение
    TIME(5), //На время игры
    CLOSE(6),
    PARITY(4); //С возможностью ничьей

    /**
     * Codes do not follow declaration order: DESTROY is 2 and RESOURCE is 3, so ordinal() and type
     * differ.
     */
    private int type;

    WinCondition(int type) {
        this.type = type;
    }

    /**
     * Codes 1 to 5 map to their constants; any other value, including 0 and 6, yields CLOSE, so NO
     * is never returned here.
     */
    public static WinCondition fromType(int type) {
        switch(type) {
            case 1:
                return TOWER;
            case 2:
                return DESTROY;
            case 3:
                return RESOURCE;
            case 4:
                return PARITY;
            case 5:
                return TIME;
            default:
                return CLOSE;
        }
    }

    public int getType() {
        return type;
    }
}
