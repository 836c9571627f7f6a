/*
 * Runnable that dismisses the dialog stored on the handler's activity, sets that field to null so
 * a repeat run does nothing, then calls MyApp.checkDeviceHasNavigationBar with the activity.
 */
package com.dormenix.wifi_camera;

class DismissDialogTask implements Runnable {
    final PlayerActivity.WeakReferenceHandler owner;

    DismissDialogTask(PlayerActivity.WeakReferenceHandler owner) { this.owner = owner; }

    @Override
    public void run() {
        if (owner.activity.dialog != null) {
            owner.activity.dialog.dismiss();
            owner.activity.dialog = null;
            MyApp.checkDeviceHasNavigationBar(owner.activity);

        }
    }
}
