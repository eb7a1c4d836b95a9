/*
 * Marks actions as game objects; the class adds no members.
 */
package ru.calvalin.logic;

public class Action implements GameObject {

}
