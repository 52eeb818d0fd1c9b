// Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D, which no registry serves: it only binds a 2D target and a viewport, it renders nothing itself.
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;

    private Object target;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /**
     * Binds the rendering target (a javax.microedition.lcdui.Graphics, or any drawing object of
     * the caller's).
     * @throws IllegalStateException if a target is already bound
     */
    public void bindTarget(Object target) {
        // Any non-null object binds here; M3G rejects targets other than Graphics or Image2D with
        // IllegalArgumentException.
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public Object getTarget() {
        return this.target;
    }

    public void releaseTarget() {
        this.target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.viewportX = x;
        this.viewportY = y;
        this.viewportWidth = width;
        this.viewportHeight = height;
    }

    public int getViewportX() {
        return this.viewportX;
    }

    public int getViewportY() {
        return this.viewportY;
    }

    public int getViewportWidth() {
        return this.viewportWidth;
    }

    public int getViewportHeight() {
        return this.viewportHeight;
    }
}
