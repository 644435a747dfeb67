/*
 * Runnable whose run does nothing; the constructor ignores its settings panel.
 */
package app.ui.settings;

public class NoOpRunnable implements Runnable {

    public NoOpRunnable(SettingsPanel settingsPanel) {
    }

    @Override
    public void run() {

    }
}
