package dialogs;

/**
 * The dialog button that was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
