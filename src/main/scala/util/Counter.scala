package util

/** Created by DlParser for its variables; it holds nothing yet. */
class Counter
