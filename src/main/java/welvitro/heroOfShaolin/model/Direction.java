/*
 * Six directions, three on the west side and three on the east.
 */
package welvitro.heroOfShaolin.model;

public enum Direction
{
    NORTH_WEST,
    WEST,
    SOUTH_WEST,
    NORTH_EAST,
    EAST,
    SOUTH_EAST,
}
