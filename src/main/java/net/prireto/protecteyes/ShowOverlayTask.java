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
        // the poll thread. A task the poll thread posts after stop or release has removed the
        // queued ones finds the watcher stopped and does nothing.
        if (!watcher.running)
            return;
        watcher.listener.onInstallerBackground();
    }
}
