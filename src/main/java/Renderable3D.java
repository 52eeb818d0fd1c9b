import javax.microedition.m3g.Graphics3D;

/**
 * Implementations draw themselves into the Graphics3D context they are given.
 */
public interface Renderable3D {

	/**
	 * Renders the 3D object.
	 * @param g3d the 3D graphics context
	 */
	public void render(Graphics3D g3d);
}
