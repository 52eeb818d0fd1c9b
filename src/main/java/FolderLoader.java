import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Takes an entry of the file browser that is not marked as a folder: a folder is opened after
 * all, a file closes the browser and its path goes to the browser's callback.
 */
final class FolderLoader implements Runnable {

    private FileBrowser browser;
    private String name;

    FolderLoader(FileBrowser browser, String name) {
        this.browser = browser;
        this.name = name;
    }

    public final void run() {
        // Built from currentPath as it is when this runs, not when the entry was chosen.
        String path = FileBrowser.getCurrentPath(this.browser) + this.name;
        boolean folder;
        try {
            FileConnection file = (FileConnection) Connector.open("file://localhost" + path,
                    Connector.READ);
            try {
                // A missing entry leaves the browser open on the same folder.
                if (!file.exists()) {
                    App.showMessage("File not found: " + path);
                    return;
                }
                folder = file.isDirectory();
            } finally {
                // Closed in finally so the connection is freed on every path, including the early
                // return above.
                file.close();
            }
        } catch (Exception e) {
            App.showMessage(e.toString());
            return;
        }
        if (folder) {
            // The trailing "/" keeps FileBrowser's rule that paths end in "/".
            this.browser.openPath(this.name + "/");
            return;
        }
        this.browser.dismiss();
        if (FileBrowser.getCallback(this.browser) != null) {
            FileBrowser.getCallback(this.browser).onSuccess(path);
        }
    }
}
