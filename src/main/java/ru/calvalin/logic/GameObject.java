/*
 * Declares no methods, so implementing it adds no behavior.
 */
package ru.calvalin.logic;

public interface GameObject {

}
