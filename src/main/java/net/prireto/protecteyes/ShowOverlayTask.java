package net.prireto.protecteyes;

class ShowOverlayTask implements Runnable {

    final InstallerWatcher watcher;

    ShowOverlayTask(InstallerWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        // Posted to the watcher's handler, so the listener is called on the main thread instead of
        // the poll thread.
        watcher.listener.onInstallerBackground();
    }
}
