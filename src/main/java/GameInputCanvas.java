/*
 * Passes every key, pointer, size and visibility callback of a GameCanvas to the static GameScreen
 * handlers, with the owning screen as the first argument.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameInputCanvas extends GameCanvas {
    private Graphics graphics;
    private final GameScreen owner;
	GameInputCanvas(GameScreen owner) {
		// false keeps normal key events on, so keyPressed and the other key callbacks are
		// delivered.
		super(false);
		this.owner = owner;
	}
	/**
	 * GameCanvas makes a new Graphics on each call, so caching the first one lets later callers
	 * share one context, and its clip and color carry over between them.
	 */
	public final Graphics getGraphics() {
		if (null == this.graphics) {
			this.graphics = super.getGraphics();
		}
		return this.graphics;
	}
	protected final void keyPressed(final int keyCode) {
		GameScreen.keyPressed(this.owner,keyCode);
	}
	protected final void keyRepeated(final int keyCode) {
		GameScreen.keyRepeated(this.owner,keyCode);
	}
	protected final void keyReleased(final int keyCode) {
		GameScreen.keyReleased(this.owner,keyCode);		
	}
	protected final void pointerDragged(final int x,final int y) {
		GameScreen.pointerDragged(this.owner,x,y);		
	}
	protected final void pointerPressed(final int x,final int y) {
		GameScreen.pointerPressed(this.owner,x,y);		
	}
	protected final void pointerReleased(final int x,final int y) {
		GameScreen.pointerReleased(this.owner,x,y);		
	}
	protected final void sizeChanged(final int w,final int h) {
		GameScreen.sizeChanged(this.owner,w,h);		
	}
	protected final void hideNotify() {
		GameScreen.hideNotify(this.owner);		
	}
	protected final void showNotify() {
		GameScreen.showNotify(this.owner);		
	}
}
