import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Dialog that browses the phone's files through JSR-75 file access: first the file system roots,
 * then the chosen folders (".." goes up). Choosing a file hands its path, as written after
 * "file://localhost", to the callback (FolderLoader).
 */
public final class FileBrowser extends MenuForm implements ActionListener {

    /** Folder shown, always ending in "/"; "/" alone stands for the list of roots. */
    private String currentPath = "/";
    /**
     * Gets the chosen file's path through FolderLoader. May stay null, and then choosing a file
     * only closes the dialog.
     */
    private ResponseCallback callback;
    private ValueListener listener;
    private TextLabel pathLabel;
    private ListPanel filePanel;
    private ChoiceList fileList;

    public FileBrowser() {
        super("Select Image");
        setLayout(new LayoutSpacing(2));
        this.listener = new FileBrowserListener(this);
        this.pathLabel = new TextLabel(this.currentPath);
        add(this.pathLabel);
        this.filePanel = new ListPanel(new LayoutSpacing(2));
        add(this.filePanel);
        add(new ButtonCommand("Cancel"));
        // The roots are listed on another thread: file access may ask the user for permission.
        (new Thread(new DeferredCallRunnable(this, "/"))).start();
    }

    public final void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens a folder: ".." is the parent, a path starting with "/" is taken as it is, any other
     * name is a folder inside the current one. Runs off the display thread.
     */
    public final void openPath(String name) {
        String path;
        if (name.equals("..")) {
            // The search starts before the trailing "/". For example, "/root1/photos/" gives
            // "/root1/", and "/root1/" gives "/", the list of roots.
            int slash = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2);
            path = slash >= 0 ? this.currentPath.substring(0, slash + 1) : "/";
        } else if (name.startsWith("/")) {
            path = name;
        } else {
            // name must end in "/" here, as folder entries and roots from JSR-75 do, or
            // currentPath would break its rule.
            path = this.currentPath + name;
        }
        Vector entries = new Vector();
        try {
            if (path.equals("/")) {
                Enumeration roots = FileSystemRegistry.listRoots();
                while (roots.hasMoreElements()) {
                    entries.addElement(roots.nextElement());
                }
            } else {
                // Every folder below the roots lists ".." first, so the way up is always at the
                // top.
                entries.addElement("..");
                FileConnection folder = (FileConnection) Connector.open("file://localhost" + path,
                        Connector.READ);
                try {
                    Enumeration names = folder.list();
                    while (names.hasMoreElements()) {
                        entries.addElement(names.nextElement());
                    }
                } finally {
                    // Closed in finally so a failed listing does not leave the connection open.
                    folder.close();
                }
            }
        } catch (Exception e) {
            // On failure the message is shown, and the folder, label and list stay as they were.
            App.showMessage(e.toString());
            return;
        }
        // currentPath changes only after the listing succeeded.
        this.currentPath = path;
        this.pathLabel.setText(path);
        ChoiceList list = new ChoiceList(entries);
        list.addActionListener(this);
        // Stored before the list is shown, so handle reads the selection of the list now
        // displayed.
        this.fileList = list;
        UrlUtil.submitTask(this.filePanel);
        UrlUtil.submitWithHandler(this.filePanel, list);
        UrlUtil.submitHandler(list);
    }

    /**
     * A chosen entry goes to FileBrowserListener, which opens it as a folder or takes it as the
     * file.
     */
    public final void handle(TaskResult result) {
        // Nothing is selected in an empty list, and then the action is ignored.
        Object item = this.fileList.getSelectedItem();
        if (item != null) {
            this.listener.onItemSelected(item);
        }
    }

    /**
     * Static accessors give FolderLoader and the listener the browser's state.
     */
    static String getCurrentPath(FileBrowser browser) {
        return browser.currentPath;
    }

    static ResponseCallback getCallback(FileBrowser browser) {
        return browser.callback;
    }
}
