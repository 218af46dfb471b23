/*
 * Names the steps of the carpooling publish form; WeekDaysPanel reports WEEK when it finishes.
 */
package es.zenravia.ciclogreen.carpooling.publish.sections;

public enum FormStep{
    DRIVER,
    ROUTINE_OR_CONCRETDATE,
    WEEK,
    DEPARTURE_PLACE,
    DESTINY_PLACE,
    DEPARTURE_TIME,
    SEATS,
    DESCRIPTION,
    RESUME,
    REPEAT
}
