/*
 * Plain stand-in for the Microsoft Live SDK for Android (never published; Live Connect is retired).
 * Only the members CloudBackupAndRestoreActivity calls. Sign-in signs a local account in: its name
 * and e-mail come from the app's settings (SharedPreferences Timers4MePlus.PREFS_NAME, keys
 * "local_account_name", default "local user", and "local_account_email", default
 * "local@localhost"), and every callback is a successful sign-in, run on the main thread.
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {
}
