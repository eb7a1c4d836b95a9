/*
 * Defines the card effect constants and static predicates that sort a list of one card's effects
 * into categories: attacks on towers and walls, resource gains or losses by kind and side, and
 * tower or wall growth. Each list predicate returns true when the list holds at least one constant
 * of its category, checked with contains scans. The order of the list and any duplicates in it
 * never change the answer. The predicates keep no state and can be called in any order. A null
 * list throws NullPointerException, and an empty list makes every list predicate false.
 */
package ru.calvalin.logic;

import java.io.Serializable;
import java.util.LinkedList;

public enum EffectEnum implements Cloneable, Serializable{
	/**
	 * Declaration order fixes ordinal() and compareTo, so inserting a constant shifts the ordinals
	 * of all constants after it. The isResourceOwn*, isAttackOwn* and isGrowOwn* predicates test
	 * constants with OWN in the name, and the other side-specific predicates test those without
	 * it.
	 */
	ATTACK, ATTACK_TOWER, ATTACK_BY_WALL, ATTACK_WALL,
	ATTACK_OWN_TOWER, ATTACK_OWN_WALL, ATTACK_OWN, ATTACK_MAGIC, ATTACK_ZOO, ATTACK_BRICK,
	ATTACK_OWN_MAGIC, ATTACK_OWN_ZOO, ATTACK_OWN_BRICK,
	ATTACK_PER_TURN_MAGIC, ATTACK_PER_TURN_ZOO, ATTACK_PER_TURN_BRICK,
	ATTACK_PER_TURN_OWN_MAGIC, ATTACK_PER_TURN_OWN_ZOO, ATTACK_PER_TURN_OWN_BRICK,
	GRAIN_TOWER, GRAIN_WALL, 
	GRAIN_OWN_TOWER, GRAIN_OWN_WALL,
	GRAIN_ZOO, GRAIN_MAGIC, GRAIN_BRICK,
	GRAIN_OWN_BRICK, GRAIN_OWN_MAGIC, GRAIN_OWN_ZOO,
	GRAIN_PER_TURN_OWN_ZOO, GRAIN_PER_TURN_OWN_MAGIC, GRAIN_PER_TURN_OWN_BRICK,
	GRAIN_PER_TURN_ZOO, GRAIN_PER_TURN_MAGIC, GRAIN_PER_TURN_BRICK,
	TOWER_EQUAL, WALL_EQUAL, MAGIC_EQUAL, BRICK_EQUAL, ZOO_EQUAL,
	ENEMY_MAGIC_EQUAL, ENEMY_BRICK_EQUAL, ENEMY_ZOO_EQUAL,
	MAGIC_PER_TURN_EQUAL, BRICK_PER_TURN_EQUAL, ZOO_PER_TURN_EQUAL,
	ENEMY_MAGIC_PER_TURN_EQUAL, ENEMY_BRICK_PER_TURN_EQUAL, ENEMY_ZOO_PER_TURN_EQUAL,
	PLAY_AGAIN, SWITCH_WALL, SWITCH_ZOO_PER_TURN, SWITCH_MAGIC_PER_TURN, 
	SWITCH_BRICK_PER_TURN, DISCARD_CARD_FOR_ANOTHER, CANT_DISCARDED, 
	GAIN_TOP_LEVEL, DISCARD_OWN, DISCARD_ENEMY, DISCARD_ENEMY_ATTACK,
	DISCARD_ATTACK, ENEMY_GAIN, DISCARD_ENEMY_TOTEM,
	ATTACK_BY_LAST_CARD, OWN_HAS_CARD, ENEMY_HAS_CARD, CONTINUES, STEAL, STEAL_CARDS, STEAL_RESOURCE_CARDS,
	DESTROY_CARDS, SWITCH_CARDS, 
	GET_LAST_CARD_RESOURCE, GET_LAST_CARD, GAIN;
	
	/**
	 * Counts only attacks that hit a tower or wall, on either side, plus ATTACK_BY_LAST_CARD;
	 * resource attacks such as ATTACK_ZOO do not count. Example: [GRAIN_WALL, ATTACK_ZOO] gives
	 * false, and [ATTACK_OWN_WALL] gives true.
	 */
	public static boolean isAttack(LinkedList<EffectEnum> list)
	{
		return (list.contains(ATTACK) || list.contains(ATTACK_OWN) ||
				list.contains(ATTACK_TOWER) || list.contains(ATTACK_WALL) || 
				list.contains(ATTACK_BY_LAST_CARD) ||
				list.contains(ATTACK_OWN_TOWER) || list.contains(ATTACK_OWN_WALL) ||
				list.contains(ATTACK_BY_LAST_CARD)||
				list.contains(ATTACK_BY_WALL));
	}
	
	/**
	 * Checks one effect against the same set as isAttack, minus ATTACK_BY_LAST_CARD, so
	 * isAttackEffect(ATTACK_BY_LAST_CARD) is false. A null argument throws NullPointerException
	 * from equals.
	 */
	public static boolean isAttackEffect(EffectEnum e)
	{
		return e.equals(ATTACK) || e.equals(ATTACK_OWN) ||
				e.equals(ATTACK_TOWER) || e.equals(ATTACK_WALL) || 
				e.equals(ATTACK_OWN_TOWER) || e.equals(ATTACK_OWN_WALL) ||
				e.equals(ATTACK_BY_WALL);
	}
	
	/**
	 * Covers one-off and per-turn gains of all three resources on both sides, plus
	 * GET_LAST_CARD_RESOURCE; the *_PER_TURN_EQUAL constants do not make this true.
	 */
	public static boolean isResourceUp(LinkedList<EffectEnum> list)
	{
		return (list.contains(GRAIN_MAGIC) || list.contains(GRAIN_BRICK) ||
				list.contains(GRAIN_ZOO) || list.contains(GRAIN_OWN_MAGIC) || 
				list.contains(GRAIN_OWN_BRICK) || list.contains(GRAIN_OWN_ZOO) || list.contains(GRAIN_PER_TURN_MAGIC) ||
				list.contains(GRAIN_PER_TURN_BRICK)|| list.contains(GRAIN_PER_TURN_ZOO) ||
				list.contains(GET_LAST_CARD_RESOURCE) || list.contains(GRAIN_PER_TURN_OWN_MAGIC) || 
				list.contains(GRAIN_PER_TURN_OWN_BRICK) || list.contains(GRAIN_PER_TURN_OWN_ZOO));
	}
	
	/**
	 * Each own-side gain predicate also counts GET_LAST_CARD_RESOURCE, so a list holding only that
	 * constant makes all three true.
	 */
	public static boolean isResourceOwnZooUp(LinkedList<EffectEnum> list) {
		return (list.contains(GRAIN_OWN_ZOO) || list.contains(GRAIN_PER_TURN_OWN_ZOO) || 
				list.contains(GET_LAST_CARD_RESOURCE));
	}
	public static boolean isResourceOwnMagicUp(LinkedList<EffectEnum> list) {
		return (list.contains(GRAIN_OWN_MAGIC) || list.contains(GRAIN_PER_TURN_OWN_MAGIC) || 
				list.contains(GET_LAST_CARD_RESOURCE));
	}
	public static boolean isResourceOwnBrickUp(LinkedList<EffectEnum> list) {
		return (list.contains(GRAIN_OWN_BRICK) || list.contains(GRAIN_PER_TURN_OWN_BRICK) || 
				list.contains(GET_LAST_CARD_RESOURCE));
	}
	public static boolean isResourceOwnZooDown(LinkedList<EffectEnum> list) {
		return (list.contains(ATTACK_OWN_ZOO) || list.contains(ATTACK_PER_TURN_OWN_ZOO));
	}
	public static boolean isResourceOwnMagicDown(LinkedList<EffectEnum> list) {
		return (list.contains(ATTACK_OWN_MAGIC) || list.contains(ATTACK_PER_TURN_OWN_MAGIC));
	}
	public static boolean isResourceOwnBrickDown(LinkedList<EffectEnum> list) {
		return (list.contains(ATTACK_OWN_BRICK) || list.contains(ATTACK_PER_TURN_OWN_BRICK));
	}
	
	/**
	 * Unlike the own-side versions, the enemy-side gain predicates count the matching
	 * *_PER_TURN_EQUAL constant but not GET_LAST_CARD_RESOURCE.
	 */
	public static boolean isResourceZooUp(LinkedList<EffectEnum> list) {
		return (list.contains(GRAIN_ZOO) || list.contains(GRAIN_PER_TURN_ZOO) || 
				list.contains(ZOO_PER_TURN_EQUAL));
	}
	public static boolean isResourceMagicUp(LinkedList<EffectEnum> list) {
		return (list.contains(GRAIN_MAGIC) || list.contains(GRAIN_PER_TURN_MAGIC) || 
				list.contains(MAGIC_PER_TURN_EQUAL));
	}
	public static boolean isResourceBrickUp(LinkedList<EffectEnum> list) {
		return (list.contains(GRAIN_BRICK) || list.contains(GRAIN_PER_TURN_BRICK) || 
				list.contains(BRICK_PER_TURN_EQUAL));
	}
	public static boolean isResourceZooDown(LinkedList<EffectEnum> list) {
		return (list.contains(ATTACK_ZOO) || list.contains(ATTACK_PER_TURN_ZOO));
	}
	public static boolean isResourceMagicDown(LinkedList<EffectEnum> list) {
		return (list.contains(ATTACK_MAGIC) || list.contains(ATTACK_PER_TURN_MAGIC));
	}
	public static boolean isResourceBrickDown(LinkedList<EffectEnum> list) {
		return (list.contains(ATTACK_BRICK) || list.contains(ATTACK_PER_TURN_BRICK));
	}
	
	/**
	 * Union of every own and enemy resource loss, one-off and per-turn, plus DISCARD_ENEMY_TOTEM,
	 * which none of the six per-resource loss predicates count.
	 */
	public static boolean isResourceDown(LinkedList<EffectEnum> list)
	{
		return (list.contains(ATTACK_MAGIC) || list.contains(ATTACK_BRICK)
				|| list.contains(ATTACK_ZOO) || list.contains(ATTACK_OWN_MAGIC) || 
				list.contains(ATTACK_OWN_BRICK) || list.contains(ATTACK_OWN_ZOO) || list.contains(ATTACK_PER_TURN_MAGIC) ||
				list.contains(ATTACK_PER_TURN_BRICK) || list.contains(ATTACK_PER_TURN_ZOO) ||
				list.contains(ATTACK_PER_TURN_OWN_MAGIC) || list.contains(ATTACK_PER_TURN_OWN_BRICK) ||
				list.contains(ATTACK_PER_TURN_OWN_ZOO) || list.contains(DISCARD_ENEMY_TOTEM));
	}
	
	public static boolean isTowerOrWallUp(LinkedList<EffectEnum> list)
	{
		return (list.contains(GRAIN_TOWER) || list.contains(GRAIN_WALL) || list.contains(GRAIN_OWN_TOWER)
				|| list.contains(GRAIN_OWN_WALL));
	}
	
	/**
	 * ATTACK_OWN counts as a hit on the own wall here, but isAttackOwnTower does not count it.
	 */
	public static boolean isAttackOwnWall(LinkedList<EffectEnum> list)
	{
		return list.contains(ATTACK_OWN) || list.contains(ATTACK_OWN_WALL);
	}
	
	/**
	 * ATTACK_BY_LAST_CARD is counted here and in isAttackEnemyTower, so one such effect makes both
	 * true, while plain ATTACK counts only toward the wall.
	 */
	public static boolean isAttackEnemyWall(LinkedList<EffectEnum> list)
	{
		return list.contains(ATTACK) || list.contains(ATTACK_WALL) || list.contains(ATTACK_BY_LAST_CARD);
	}
	
	public static boolean isAttackOwnTower(LinkedList<EffectEnum> list)
	{
		return list.contains(ATTACK_OWN_TOWER);
	}
	
	public static boolean isAttackEnemyTower(LinkedList<EffectEnum> list)
	{
		return list.contains(ATTACK_TOWER) || list.contains(ATTACK_BY_LAST_CARD);
	}
	
	/**
	 * Each grow predicate tests a single constant; GRAIN_WALL and GRAIN_TOWER are the enemy-side
	 * ones.
	 */
	public static boolean isGrowOwnWall(LinkedList<EffectEnum> list)
	{
		return list.contains(GRAIN_OWN_WALL);
	}
	
	public static boolean isGrowEnemyWall(LinkedList<EffectEnum> list)
	{
		return list.contains(GRAIN_WALL);
	}
	
	public static boolean isGrowOwnTower(LinkedList<EffectEnum> list)
	{
		return list.contains(GRAIN_OWN_TOWER);
	}
	
	public static boolean isGrowEnemyTower(LinkedList<EffectEnum> list)
	{
		return list.contains(GRAIN_TOWER);
	}
}
