import javax.microedition.m3g.Graphics3D;

/**
 * The screen transitions the options offer (UrlUtil.createEffect). Each one runs for its duration
 * from start(): it takes pictures of the outgoing (first) and incoming (second) component and draws
 * each frame from them. The turning effects (cube, vertical cube, rotation, static rotation,
 * swing in) draw through Graphics3D as Renderable3D, approximating the turn in 2D by squeezing,
 * scaling and rotating the pictures; fly in slides the incoming picture over the outgoing one.
 */
public final class Effect extends Command implements Renderable3D {

    private static final int CUBE = 0;
    private static final int FLY_IN = 1;
    private static final int ROTATION = 2;
    private static final int STATIC_ROTATION = 3;
    private static final int SWING_IN = 4;
    private static final int VERTICAL_CUBE = 5;

    private final int kind;
    private final int duration;
    private boolean reverse;
    private long start;
    /** The area of the transition and the pictures of both components. */
    private int x;
    private int y;
    private int width;
    private int height;
    private RgbImage from;
    private RgbImage to;

    private Effect(int kind, int duration, boolean reverse) {
        this.kind = kind;
        this.duration = duration;
        this.reverse = reverse;
    }

    /** The outgoing picture turns away to the left like a cube's side and the incoming one follows. */
    public static Effect cube(int duration, boolean reverse) {
        return new Effect(CUBE, duration, reverse);
    }

    /** The cube turned upwards. */
    public static Effect verticalCube(int duration, boolean reverse) {
        return new Effect(VERTICAL_CUBE, duration, reverse);
    }

    /** The incoming picture flies in from the right over the outgoing one. */
    public static Effect flyIn(int duration) {
        return new Effect(FLY_IN, duration, false);
    }

    /** The outgoing picture spins away shrinking, the incoming one spins in growing. */
    public static Effect rotation(int duration, boolean reverse) {
        return new Effect(ROTATION, duration, reverse);
    }

    /** The incoming picture turns into place at full size over the outgoing one. */
    public static Effect staticRotation(int duration, boolean reverse) {
        return new Effect(STATIC_ROTATION, duration, reverse);
    }

    /** The incoming picture swings down from the top edge like a door. */
    public static Effect swingIn(int duration) {
        return new Effect(SWING_IN, duration, false);
    }

    /**
     * Runs the effect the other way round (right to left becomes left to right, down becomes up,
     * clockwise becomes counter-clockwise).
     */
    public final void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Starts the clock and takes the pictures of both components over the area of the first.
     */
    public final void start() {
        // Both pictures take the first component's position and size, or the second's when there
        // is no first.
        Component area = getFirst() != null ? getFirst() : getSecond();
        this.x = area.getAbsoluteX();
        this.y = area.getAbsoluteY();
        // At least 1 pixel, so the pictures and the per-mille scaling in render never get a zero
        // size.
        this.width = Math.max(1, area.getWidth());
        this.height = Math.max(1, area.getHeight());
        this.from = picture(getFirst());
        this.to = picture(getSecond());
        this.start = System.currentTimeMillis();
    }

    private RgbImage picture(Component c) {
        // The background is white wherever the component paints nothing, or everywhere when it is
        // null.
        AbstractImage image = AbstractImage.createMutable(this.width, this.height, 0xffffff);
        if (c != null) {
            Event g = image.getGraphics();
            // Shifts by the component's absolute position so that it lands at 0,0 of the picture.
            g.translate(-this.x, -this.y);
            c.paintComponent(g);
        }
        return new RgbImage(image.getPixelData(), this.width, this.height);
    }

    public final void clearPair() {
        super.clearPair();
        this.from = null;
        this.to = null;
    }

    /**
     * True while the effect runs.
     */
    public final boolean isRunning() {
        // With a duration of 0 or less, the effect is never running.
        return System.currentTimeMillis() - this.start < this.duration;
    }

    /**
     * Returns how far the effect is, from 0 to 1000.
     */
    private int progress() {
        if (this.duration <= 0) {
            return 1000;
        }
        long t = System.currentTimeMillis() - this.start;
        // For example, 100 ms into a 400 ms effect gives 250. The value is clamped to 0..1000.
        return (int) Math.min(1000, Math.max(0, t * 1000 / this.duration));
    }

    /**
     * Paints the current frame.
     */
    public final void paint(Event g) {
        // Paints nothing before start and after clearPair.
        if (this.from == null || this.to == null) {
            return;
        }
        g.clipRect(this.x, this.y, this.width, this.height);
        if (this.kind == FLY_IN) {
            // The offset runs from the full width down to 0. For example, width 240 at progress
            // 250 gives 180. With reverse set, the picture comes in from the left.
            int offset = this.width * (1000 - progress()) / 1000;
            g.drawImage(this.from, this.x, this.y);
            g.drawImage(this.to, this.reverse ? this.x - offset : this.x + offset, this.y);
            return;
        }
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g);
        try {
            g3d.setViewport(this.x, this.y, this.width, this.height);
            render(g3d);
        } finally {
            // Released in finally, so the target is freed even when rendering throws.
            g3d.releaseTarget();
        }
    }

    /**
     * Draws the frame of a turning effect into the bound target's viewport.
     */
    public final void render(Graphics3D g3d) {
        Event g = (Event) g3d.getTarget();
        int vx = g3d.getViewportX();
        int vy = g3d.getViewportY();
        int w = g3d.getViewportWidth();
        int h = g3d.getViewportHeight();
        int p = progress();
        // A quarter turn, from 0 at the start to π/2 at the end.
        double angle = Math.PI / 2 * p / 1000;
        switch (this.kind) {
        case CUBE: {
            // the outgoing side narrows with the cosine of the turn, the incoming side takes the rest
            int wa = (int) Math.round(w * Math.cos(angle));
            int wb = w - wa;
            AbstractImage a = wa > 0 ? this.from.scale(wa, h) : null;
            AbstractImage b = wb > 0 ? this.to.scale(wb, h) : null;
            if (this.reverse) {
                g.drawImage(b, vx, vy);
                g.drawImage(a, vx + wb, vy);
            } else {
                g.drawImage(a, vx, vy);
                g.drawImage(b, vx + wa, vy);
            }
            break;
        }
        case VERTICAL_CUBE: {
            int ha = (int) Math.round(h * Math.cos(angle));
            int hb = h - ha;
            AbstractImage a = ha > 0 ? this.from.scale(w, ha) : null;
            AbstractImage b = hb > 0 ? this.to.scale(w, hb) : null;
            if (this.reverse) {
                g.drawImage(b, vx, vy);
                g.drawImage(a, vx, vy + hb);
            } else {
                g.drawImage(a, vx, vy);
                g.drawImage(b, vx, vy + ha);
            }
            break;
        }
        case SWING_IN: {
            // the incoming side hangs from the top (or bottom) edge and opens with the sine
            int hb = Math.max(1, (int) Math.round(h * Math.sin(angle)));
            g.drawImage(this.from, vx, vy);
            g.drawImage(this.to.scale(w, hb), vx, this.reverse ? vy + h - hb : vy);
            break;
        }
        case ROTATION: {
            // first half: the outgoing picture shrinks while turning half round; second half: the
            // incoming one grows while turning the rest of the way
            boolean first = p < 500;
            // Size goes from 1000 down to 0 and back up to 1000 per mille. Degrees go 0 to 180,
            // then -180 to 0. For example, progress 250 gives half size at 90°, and 750 gives half
            // size at -90°.
            int size = first ? 1000 - 2 * p : 2 * p - 1000;
            int degrees = (first ? p : p - 1000) * 360 / 1000;
            // Black fills the area the shrunken picture leaves uncovered.
            g.setColor(0);
            g.fillRect(vx, vy, w, h);
            int sw = Math.max(1, w * size / 1000);
            int sh = Math.max(1, h * size / 1000);
            RgbImage scaled = (RgbImage) (first ? this.from : this.to).scale(sw, sh);
            AbstractImage turned = AbstractImage.fromPixels(scaled.getPixels(), sw, sh).rotate(this.reverse ? -degrees : degrees);
            g.drawImage(turned, vx + (w - sw) / 2, vy + (h - sh) / 2);
            break;
        }
        default: {
            // STATIC_ROTATION: the incoming picture turns a quarter into place at full size
            int degrees = 90 * (1000 - p) / 1000;
            g.drawImage(this.from, vx, vy);
            AbstractImage turned = AbstractImage.fromPixels(this.to.getPixels(), w, h).rotate(this.reverse ? -degrees : degrees);
            g.drawImage(turned, vx, vy);
            break;
        }
        }
    }
}
