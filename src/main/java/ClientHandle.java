/**
 * The app and the name and password a sign-in was started with.
 */
public final class ClientHandle
{

    public final App root;
    public final String username;
    public final String password;

    /**
     * Keeps the values as passed; nothing here checks them for null or empty.
     */
    public ClientHandle(App root, String username, String password)
    {
        this.root = root;
        this.username = username;
        this.password = password;
    }
}
