package listeners;

/**
 * Receives taps on a settings row.
 */
public interface OnSettingClickListener {
    void onSettingClick(int position);
}
