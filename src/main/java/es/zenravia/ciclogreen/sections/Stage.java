/*
 * Fixed set of six named stage constants with no fields or behavior.
 */
package es.zenravia.ciclogreen.sections;

public enum Stage {
    FIRST, SECOND, THIRD, FIFTH, CHALLENGES, REWARDS
}
