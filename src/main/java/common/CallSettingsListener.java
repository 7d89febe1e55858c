package common;

/** Asks the caller screen to open the caller settings. */
public interface CallSettingsListener {
    void openCallSettings();
}
