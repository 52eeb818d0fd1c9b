/**
 * Handles a path chosen in a FileBrowser on a new thread: a path that is neither ".." nor ends
 * with '/' goes to a FolderLoader, and any other path to a DeferredCallRunnable.
 */
final class FileBrowserListener extends ValueListener {

    private FileBrowser browser;

    FileBrowserListener(FileBrowser fb) {
        this.browser = fb;
    }

    public final void onItemSelected(Object item) {

        final FileBrowser cachedScreen = this.browser;
        String path = (String) item;
        if (!path.equals("..") && path.charAt(path.length() - 1) != '/') {

            final String cachedPath = path;
            (new Thread(new FolderLoader(cachedScreen, cachedPath))).start();
        } else {
            (new Thread(new DeferredCallRunnable(cachedScreen, path))).start();
        }
    }
}
