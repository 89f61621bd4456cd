package jp.co.evneren.tool.mgctaskkiller;

/**
 * Enumeration of device orientation directions.
 * Used for detecting and responding to device tilt.
 */
enum TiltDirection {
    /** Device tilted upward */
    TOP, 
    /** Device tilted to the left */
    LEFT, 
    /** Device tilted to the right */
    RIGHT, 
    /** Device tilted downward */
    BOTTOM, 
    /** Device placed face down */
    DOWN
}
