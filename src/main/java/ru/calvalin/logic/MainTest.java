/*
 * Builds a deck of cards from a text table in getCardsString, then scores every card from one
 * side's point of view and prints each card id with its weight. prepareCards splits the table on
 * "$" into card records, each record on ";" into id, cost and effect fields, and each field on ","
 * into values, giving Card objects that hold lists of CardEffect. main sets up two Player states
 * with fixed resources and passes each card with both players to Card.getCardWeight. The scoring
 * loop works on the list prepareCards returns, so parsing must finish first.
 */
package ru.calvalin.logic;

import java.util.ArrayList;
import java.util.LinkedList;

public class MainTest {

    public static void main(String[] args) {
        // The list is untyped, so each element is cast back to Card in the loop below.
        ArrayList cards = prepareCards();
        // The first player has brick income 2 and brick stock 15, while the second, built below,
        // has brick income 1 and brick stock 40. All other values are the same, so the printed
        // weights differ only through these brick values.
        Player player = new Player();
    	player.setMagicPerTurn(1);
    	player.setZooPerTurn(1);
    	player.setBrickPerTurn(2);

    	player.setMagic(15);
    	player.setZoo(15);
    	player.setBrick(15);

    	player.setWall(10);
    	player.setTower(20);

    	Player computer = new Player();
    		    	computer.setMagicPerTurn(1);
    		    	computer.setZooPerTurn(1);
    		    	computer.setBrickPerTurn(1);

    		    	computer.setMagic(15);
    		    	computer.setZoo(15);
    		    	computer.setBrick(40);

    		    	computer.setWall(10);
    		    	computer.setTower(20);
        for (int i = 0 ; i < cards.size(); i++){
            Card card = (Card)cards.get(i);
            // The second player (computer) is passed first and the first player second, with null
            // as the third argument; only the returned float is used.
            float weight = card.getCardWeight(computer,player,null);
            System.out.println("ID="+card.getId()+" weight="+weight);
        }
    }

    /**
     * Returns the parsed cards. The list is created before the loop, so if a record throws while
     * parsing, the stack trace is printed and the cards parsed before it are still returned.
     */
    private static ArrayList prepareCards() {
        ArrayList cards = null;
        try {
            //Load cards
            String[] cardDescription = getCardsString().split("\\$");
            //Prepare description for each card
            cards = new ArrayList();
            // Each record has the form id;magicCost,zooCost,brickCost;effect;effect... For example
            // "4;0,0,3;GRAIN_PER_TURN_OWN_BRICK,1" gives id 4, costs 0, 0 and 3, and one effect
            // with count 1.
            for (int i=0; i < cardDescription.length; i++){
                // In the table a line break follows each "$", so it starts the next record and is
                // stripped before splitting on ";". A trailing ";" at the end of a record adds no
                // empty field, because String.split drops trailing empty strings.
                String s[] = cardDescription[i].replaceAll("\r","").replaceAll("\n","").split(";");
                Card card = new Card();
                card.setId(new Integer(s[0]).intValue());
                // The cost order is magic, zoo, brick, as the setters below show.
                String cost[] = s[1].split(",");
                card.setMagicCost(Integer.parseInt(cost[0]));
                card.setZooCost(Integer.parseInt(cost[1]));
                card.setBrickCost(Integer.parseInt(cost[2]));
                // Fields from index 2 on are effects, so a record with only an id and a cost gets
                // an empty list.
                LinkedList effects = new LinkedList();
                //set effects
                for (int j = 2; j < s.length; j++){
                    // An effect field is either name,count or
                    // name,count,equalType,ownResource,enemyResource. Each name must match an enum
                    // constant exactly, or valueOf throws and parsing of the deck stops at that
                    // record.
                    String effectString[] = s[j].split(",");
                    CardEffect effect = new CardEffect();
                    effect.setCount((new Integer(effectString[1])).intValue());
                    effect.setEffect(EffectEnum.valueOf(effectString[0]));
                    // Three extra values make the effect conditional. For example
                    // "GRAIN_OWN_WALL,6,EQUAL,WALL,ZERO" sets count 6, EqualType.EQUAL, own
                    // resource WALL and enemy resource ZERO. A field with only 3 or 4 values
                    // throws on the missing index.
                    if (effectString.length > 2){
                        effect.setEqual(EqualType.valueOf(effectString[2]));
                        effect.setResourceForEqualOwn(Resource.valueOf(effectString[3]));
                        effect.setResourceForEqualEnemy(Resource.valueOf(effectString[4]));
                    }
                    effects.add(effect);
                }
                card.setEffects(effects);
                //add card
                cards.add(card);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cards;
    }

    public static String getCardsString(){
        // Records are separated only by "$", so the last record "183;..." needs none and is ended
        // by the end of the string. Where a "$" has no "\n" after it, the next record simply
        // begins right after the separator.
        return "1;0,0,0;ATTACK_BRICK,8;ATTACK_OWN_BRICK,8$\n"+
"2;0,0,0;GRAIN_OWN_BRICK,2;GRAIN_OWN_MAGIC,2;PLAY_AGAIN,1$\n"+
"3;0,0,1;GRAIN_OWN_WALL,1;PLAY_AGAIN,1$\n"+
"4;0,0,3;GRAIN_PER_TURN_OWN_BRICK,1$\n"+
"5;0,0,4;GRAIN_PER_TURN_OWN_BRICK,1,GREAT_EQUAL,BRICK_PER_TURN,BRICK_PER_TURN;GRAIN_PER_TURN_OWN_BRICK,2,LESS,BRICK_PER_TURN,BRICK_PER_TURN$\n"+
"6;0,0,7;GRAIN_PER_TURN_OWN_BRICK,1;GRAIN_OWN_WALL,4$\n"+
"7;0,0,2;GRAIN_OWN_WALL,6;ATTACK_OWN_MAGIC,6$\n"+
"8;0,0,5;BRICK_PER_TURN_EQUAL,0,LESS,BRICK_PER_TURN,BRICK_PER_TURN$\n"+

"9;0,0,2;GRAIN_OWN_WALL,3$\n"+
"10;0,0,3;GRAIN_OWN_WALL,4$\n"+
"11;0,0,2;GRAIN_OWN_MAGIC,4;GRAIN_PER_TURN_OWN_BRICK,1;GRAIN_PER_TURN_BRICK,1$\n"+
"12;0,0,3;GRAIN_OWN_WALL,6,EQUAL,WALL,ZERO;GRAIN_OWN_WALL,3,GREAT,WALL,ZERO$\n"+
"13;0,0,7;ATTACK_WALL,5;ATTACK_OWN_WALL,5;PLAY_AGAIN,1$\n"+
"14;0,0,8;GRAIN_PER_TURN_OWN_MAGIC,1;PLAY_AGAIN,1$\n"+
"15;0,0,0;ATTACK_PER_TURN_OWN_BRICK,1;ATTACK_PER_TURN_BRICK,1$\n"+
"16;0,0,5;GRAIN_OWN_WALL,6$\n"+

"17;0,0,4;ATTACK_PER_TURN_BRICK,1$\n"+
"18;0,0,6;GRAIN_PER_TURN_OWN_BRICK,2$\n"+
"19;0,0,0;ATTACK_PER_TURN_OWN_BRICK,1;GRAIN_OWN_WALL,6;GRAIN_OWN_MAGIC,5$\n"+
"20;0,0,8;GRAIN_OWN_WALL,8$\n"+
"21;0,0,9;GRAIN_OWN_WALL,5;GRAIN_PER_TURN_OWN_ZOO,1$\n"+
"22;0,0,9;GRAIN_OWN_WALL,7;GRAIN_OWN_MAGIC,7$\n"+
"23;0,0,11;GRAIN_OWN_WALL,6;GRAIN_OWN_TOWER,3$\n"+
"24;0,0,13;GRAIN_OWN_WALL,12$\n"+
"25;0,0,15;GRAIN_OWN_WALL,8;GRAIN_OWN_TOWER,5$\n"+

"26;0,0,16;GRAIN_OWN_WALL,15$\n"+
"27;0,0,18;GRAIN_OWN_WALL,6;ATTACK,10$\n"+
"28;0,0,24;GRAIN_OWN_WALL,20;GRAIN_OWN_TOWER,8$\n"+
"29;0,0,7;GRAIN_OWN_WALL,9;ATTACK_OWN_ZOO,5$\n"+
"30;0,0,1;GRAIN_OWN_WALL,1;GRAIN_OWN_TOWER,1;GRAIN_OWN_ZOO,2$\n"+
"31;0,0,6;ATTACK_PER_TURN_OWN_ZOO,1,LESS,WALL,WALL;ATTACK_OWN_TOWER,2,LESS,WALL,WALL;ATTACK_PER_TURN_ZOO,1,GREAT,WALL,WALL;ATTACK_TOWER,2,GREAT,WALL,WALL$\n"+
"32;0,0,10;GRAIN_OWN_WALL,6;GRAIN_OWN_ZOO,6;GRAIN_PER_TURN_OWN_ZOO,1,LESS,ZOO_PER_TURN,ZOO_PER_TURN$\n"+

"33;0,0,14;GRAIN_OWN_WALL,7;ATTACK,6$\n"+
"34;0,0,17;SWITCH_WALL,0$"+




"101;1,0,0;GRAIN_OWN_TOWER,1;PLAY_AGAIN,1$\n"+
"102;2,0,0;ATTACK_TOWER,1;PLAY_AGAIN,1$\n"+
"103;2,0,0;GRAIN_OWN_TOWER,3$\n"+
"104;3,0,0;GRAIN_PER_TURN_OWN_MAGIC,1$\n"+
"105;2,0,0;DISCARD_CARD_FOR_ANOTHER,0;PLAY_AGAIN,1$\n"+
"106;5,0,0;CANT_DISCARDED,0;GRAIN_OWN_TOWER,3$\n"+
"107;4,0,0;GRAIN_OWN_TOWER,3;ATTACK_TOWER,2$\n"+
"108;6,0,0;GRAIN_PER_TURN_OWN_MAGIC,1;GRAIN_TOWER,1;GRAIN_OWN_TOWER,3$\n"+
"109;2,0,0;ATTACK_TOWER,3$\n"+
"110;3,0,0;GRAIN_OWN_TOWER,5$\n"+

"111;4,0,0;ATTACK_TOWER,5$\n"+
"112;3,0,0;ATTACK_OWN_TOWER,5;GRAIN_PER_TURN_OWN_MAGIC,2$\n"+
"113;7,0,0;GRAIN_PER_TURN_OWN_MAGIC,1;GRAIN_OWN_TOWER,3;GRAIN_OWN_WALL,3$\n"+
"114;7,0,0;MAGIC_PER_TURN_EQUAL,1,LESS,MAGIC_PER_TURN,MAGIC_PER_TURN,;ENEMY_MAGIC_PER_TURN_EQUAL,1,GREAT,MAGIC_PER_TURN,MAGIC_PER_TURN$\n"+
"115;6,0,0;GRAIN_OWN_TOWER,8$\n"+
"116;9,0,0;GRAIN_OWN_TOWER,5;GRAIN_PER_TURN_OWN_MAGIC,1$\n"+
"117;8,0,0;ATTACK_PER_TURN_OWN_MAGIC,1;ATTACK_TOWER,9$\n"+
"118;7,0,0;GRAIN_OWN_TOWER,5;ATTACK_BRICK,6$\n"+

"119;10,0,0;GRAIN_OWN_TOWER,10$\n"+
"120;5,0,0;ATTACK_TOWER,5;ATTACK_OWN_TOWER,5;ATTACK_PER_TURN_MAGIC,1;ATTACK_PER_TURN_OWN_MAGIC,1;$\n"+
"121;13,0,0;GRAIN_OWN_TOWER,6;ATTACK_TOWER,4$\n"+

"122;4,0,0;GRAIN_OWN_TOWER,7;ATTACK_OWN_BRICK,10$\n"+
"123;12,0,0;GRAIN_OWN_TOWER,8;GRAIN_OWN_WALL,3$\n"+
"124;14,0,0;GRAIN_OWN_TOWER,8;GRAIN_PER_TURN_OWN_ZOO,1$\n"+
"125;16,0,0;GRAIN_OWN_TOWER,15$\n"+

"126;15,0,0;GRAIN_OWN_TOWER,10;GRAIN_OWN_WALL,5;GRAIN_OWN_ZOO,5$\n"+
"127;17,0,0;GRAIN_OWN_TOWER,12;ATTACK,6$\n"+

"128;21,0,0;GRAIN_OWN_TOWER,20$\n"+
"129;8,0,0;GRAIN_OWN_TOWER,11;ATTACK_OWN_WALL,6$\n"+
"130;0,0,0;GRAIN_OWN_TOWER,2,LESS,TOWER,TOWER;GRAIN_OWN_TOWER,1,GREAT_EQUAL,TOWER,TOWER$\n"+
"131;0,0,0;GRAIN_OWN_TOWER,1;GRAIN_TOWER,1;GRAIN_MAGIC,3$\n"+
"132;5,0,0;GRAIN_OWN_TOWER,4;ATTACK_OWN_ZOO,4;ATTACK_TOWER,2$\n"+
"133;11,0,0;ATTACK_TOWER,8,GREAT,TOWER,WALL;ATTACK,8,LESS_EQUAL,TOWER,WALL$\n"+
"134;18,0,0;GRAIN_OWN_TOWER,13;GRAIN_OWN_ZOO,6;GRAIN_OWN_BRICK,6$"+


"150;0,0,0;ATTACK_OWN_ZOO,6;ATTACK_ZOO,6$\n"+
"151;0,1,0;ATTACK,2;PLAY_AGAIN,1$\n"+
"152;0,1,0;ATTACK,4;ATTACK_OWN_MAGIC,3$\n"+
"153;0,3,0;GRAIN_PER_TURN_OWN_ZOO,1$\n"+
"154;0,2,0;DISCARD_CARD_FOR_ANOTHER,0;PLAY_AGAIN,1$\n"+

"155;0,3,0;ATTACK,6;ATTACK_OWN,3$\n"+
"156;0,4,0;ATTACK_TOWER,3;ATTACK_OWN,1$\n"+

"157;0,6,0;ATTACK_TOWER,2;PLAY_AGAIN,1$\n"+

"158;0,3,0;ATTACK,6$\n"+
"159;0,5,0;ATTACK,4;GRAIN_OWN_WALL,3$\n"+
"160;0,6,0;ATTACK_TOWER,4$\n"+
"161;0,7,0;GRAIN_PER_TURN_OWN_ZOO,2$\n"+
"162;0,8,0;ATTACK,2;GRAIN_OWN_WALL,2;GRAIN_OWN_TOWER,2$\n"+
"163;0,0,0;GRAIN_PER_TURN_OWN_ZOO,1;GRAIN_PER_TURN_ZOO,1;GRAIN_OWN_ZOO,3$\n"+

"164;0,5,0;ATTACK,6$\n"+
"165;0,6,0;ATTACK,7$\n"+
"166;0,6,0;ATTACK,6;ATTACK_ZOO,3$\n"+
"167;0,5,0;ATTACK,6;ATTACK_OWN_BRICK,5;ATTACK_BRICK,5;ATTACK_OWN_ZOO,5;ATTACK_ZOO,5;ATTACK_OWN_MAGIC,5;ATTACK_MAGIC,5$\n"+
"168;0,8,0;ATTACK,10,EQUAL,ZERO,WALL;ATTACK,6,LESS,ZERO,WALL$\n"+
"169;0,9,0;ATTACK,9$\n"+
"170;0,11,0;ATTACK,10,LESS,ZERO,WALL;ATTACK,7,EQUAL,ZERO,WALL$\n"+
"171;0,9,0;ATTACK,12,GREAT,MAGIC_PER_TURN,MAGIC_PER_TURN;ATTACK,8,LESS_EQUAL,MAGIC_PER_TURN,MAGIC_PER_TURN$\n"+
"172;0,10,0;ATTACK_TOWER,6,GREAT,WALL,WALL;ATTACK,6,LESS_EQUAL,WALL,WALL$\n"+
"173;0,14,0;ATTACK_TOWER,5;ATTACK_ZOO,8$\n"+
"174;0,11,0;ATTACK,8;ATTACK_PER_TURN_BRICK,1$\n"+
"175;0,12,0;ATTACK_BRICK,5;ATTACK_MAGIC,10;STEAL,2$\n"+
"176;0,15,0;ATTACK,10;GRAIN_OWN_WALL,4$\n"+
"177;0,17,0;ATTACK,10;ATTACK_ZOO,5;ATTACK_PER_TURN_ZOO,1$\n"+
"178;0,25,0;ATTACK,20;ATTACK_MAGIC,10;ATTACK_PER_TURN_ZOO,1$\n"+

"179;0,2,0;ATTACK,3,GREAT,WALL,WALL;ATTACK,2,LESS_EQUAL,WALL,WALL$\n"+
"180;0,2,0;ATTACK,3;GRAIN_OWN_MAGIC,1$\n"+

"181;0,4,0;ATTACK,8;ATTACK_OWN_TOWER,3$\n"+
"182;0,13,0;ATTACK,13;ATTACK_OWN_MAGIC,3$\n"+
"183;0,18,0;ATTACK_TOWER,12";
    }
}
