package app.picker;

/**
 * Outcomes of Selection.add; ADDED is also returned for an item already selected.
 */
public enum AddResult {
    ADDED,
    LIMIT_TOTAL,
    LIMIT_VIDEO,
    TOO_LARGE,
    TOO_LONG
}
