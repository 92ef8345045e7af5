package pl.dorvovio.matrix.view.controls.shapes;

/**
 * These values are used to declare shape's direction for {@link TriangleShape}.
 */
public enum Direction {
    /**
     * Left term describes the left side of the control. If the control element has an arrow, it should be directed to the left.
     */
    LEFT,
    /**
     * Right term describes the right side of the control. If the control element has an arrow, it should be directed to the right.
     */
    RIGHT,
    /**
     * TriangleShape draws nothing new for this value or for DOWN; its path keeps whatever was last
     * built.
     */
    TOP,
    DOWN
}
