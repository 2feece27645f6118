package dialogs;

/**
 * Look of an ActionDialog.
 */
public enum DialogTheme {
    LIGHT
}
