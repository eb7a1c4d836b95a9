/*
 * Applies tower bonuses after a move, with game holding the state after the move and original the
 * state before it. An archmage owner gains 1 of each resource the card costs. A barraks side gains
 * 2 zoo whenever the card costs zoo. An assasin owner deals 1 more tower damage when the enemy's
 * tower fell. A fortress enemy regains 1 tower when its tower fell.
 */
package ru.evvalin.archmage.model.helper;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.Game;
import ru.evvalin.archmage.model.Player;
import ru.evvalin.archmage.model.PlayerCard;

public class TowerProcessing {

	public static void applyMove(PlayerCard playerCard, Game original, Game game, CardsCollection cards){
		Player player = game.findPlayerByCardUniqId(playerCard.getUniqId());
		Player enemy = game.getOppositePlayer(player.getId());
		String playerTowerName = player.getTowerName();
		String enemyTowerName = enemy.getTowerName();
		
		Card card = cards.getCardById(playerCard.getCardId());
		if ("archmage".equals(playerTowerName)) {
			if(card.getBrick()>0){
				player.setBrick(player.getBrick() + 1);
			}
			if(card.getZoo()>0){
				player.setZoo(player.getZoo() + 1);
			}
			if(card.getMagic()>0){
				player.setMagic(player.getMagic() + 1);
			}
		}
			if(card.getZoo()>0){
				if("barraks".equals(playerTowerName)){
					player.setZoo(player.getZoo()+2);			
				}
				if("barraks".equals(enemyTowerName)){
					enemy.setZoo(enemy.getZoo()+2);			
				}
			}

			if("assasin".equals(playerTowerName)){
				// The drop is measured against the enemy's tower in original, so only loss from
				// this move counts.
				Player originalEnemy = original.getOppositePlayer(player.getId());
				if(originalEnemy.getTower() > enemy.getTower()){
					enemy.setTower(enemy.getTower()-1);
				}
			}
	
			if("fortress".equals(enemyTowerName)){
				Player originalEnemy = original.getOppositePlayer(player.getId());
				if(originalEnemy.getTower() > enemy.getTower()){
					enemy.setTower(enemy.getTower()+1);
				}
			}		
	}
}
