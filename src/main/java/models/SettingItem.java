package models;

/**
 * One row of the settings list: a title, an icon and whether the row shows a switch.
 */
public class SettingItem {
    private final String title;
    private final int iconResId;
    private final boolean hasSwitch;

    public SettingItem(String title, int iconResId, boolean hasSwitch) {
        this.title = title;
        this.iconResId = iconResId;
        this.hasSwitch = hasSwitch;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean hasSwitch() {
        return hasSwitch;
    }
}
