/*
 * A focusable text button whose press state is 2 from construction and attach, 1 while a press is
 * held, and 0 after release, focus loss or detach; the FIRE key and the pointer drive it alike. A
 * press start only repaints. A press end repaints and fires a click to the listeners in
 * clickHandler; if a command is set, that command then goes to the screen unless a listener
 * cancelled it. The state also picks the icon, the font and the pressed style, built on first
 * need, that the look and feel draws with.
 */
import javax.microedition.lcdui.Canvas;

public class ActionButton extends TextLabel {

	/**
	 * Style used while state is 1, either given through setPressedState or built on first request
	 * from the theme's "press" style.
	 */
	private ResponseData pressedState;

	private ButtonCommand pressedAction;

	public ActionButton() {
		this("");
	}

	public ActionButton(String text) {
		this(text, null);
	}

	public ActionButton(AbstractImage icon) {
		this("", icon);

	}

	public ActionButton(String text, AbstractImage icon) {
		super(text);
		this.setStyleName("Button");
		this.setFocusable(true);
		this.setIcon(icon);
		// The default and pressed icons start as this icon, so resolveIcon returns it unless one of them
		// is replaced.
		this.defaultIcon = icon;
		this.pressedIcon = icon;
	}

	final void onDetach() {
		super.onDetach();
		this.state = 0;
	}

	final void onAttach() {
		super.onAttach();
		this.state = 2;
	}

	public final AbstractImage getDefaultIcon() {
		return this.defaultIcon;
	}

	public final AbstractImage getPressedIcon() {
		return this.pressedIcon;
	}

	public final void addListener(ActionListener listener) {
		this.clickHandler.addListener(listener);
	}

	/**
	 * Each state picks one field (2 the current icon, 0 pressedIcon, 1 defaultIcon), and getIcon()
	 * stands in whenever the picked field is null.
	 */
	public final AbstractImage resolveIcon() {
		AbstractImage icon = null;
		switch(state) {
			case 2:
				icon = this.getIcon();
				break;
			case 0:
				icon = pressedIcon;
				if(icon == null) {
					icon = this.getIcon();
				}
				break;
			case 1:
				icon = defaultIcon;
				if(icon == null) {
					icon = this.getIcon();
				}
				break;
		}
		return icon;
	}

	final void fireClick() {
		super.fireClick();
		// With a command set, listeners get a TaskResult wrapping it and can cancel it before the
		// screen dispatches it; a button not on any screen only notifies its listeners.
		if(pressedAction != null) {
			TaskResult tr = new TaskResult(pressedAction);
			this.clickHandler.fireEvent(tr);
			BaseScreen scr;
			if(!tr.isCancelled() && ((scr = this.getScreen()) != null)) {
				scr.dispatchCommand(this.pressedAction);
			}
		} else {
			this.clickHandler.fireEvent(new TaskResult(this));
		}
	}

	final void onPressStart() {
		if(this.isEnabled()) {
			this.state = 1;
			this.repaint();
		}
	}

	/**
	 * State is reset and repainted before the click fires, so listeners run with the button
	 * already drawn as released; a disabled button neither changes state nor fires.
	 */
	void onPressEnd() {
		if(this.isEnabled()) {
			this.state = 0;
			this.repaint();
			this.fireClick();
		}
	}

	public final void onKeyDown(int keyCode) {
		// Press and release follow the key down and key up of FIRE.
		if(DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
			this.onPressStart();
		}
	}

	public final void onKeyUp(int keyCode) {
		if(DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
			this.onPressEnd();
		}
	}

	public final void onKeyRepeat(int keyCode) {
	}

	/**
	 * Losing focus drops a press still held, as a release does, but fires no click.
	 */
	protected final void onFocusLost() {
		if(this.isEnabled()) {
			this.state = 0;
			this.repaint();
		}
	}

	protected final boolean isFocusable() {
		return true;
	}

	public final void onPointerPressed(int x, int y) {
		this.onPressStart();
	}

	public final void onPointerReleased(int x, int y) {
		this.onPressEnd();
	}

	public void onBindView(Event evt) {
		AppContext.getInstance().getLookAndFeel().paintButton(evt, this);
	}

	protected Renderer calcPreferredSize() {
		return AppContext.getInstance().getLookAndFeel().getButtonSize(this);
	}

	protected final FontStyle getRenderer() {
		// In inherited mode only a held press uses the pressed font, highlighted; otherwise the
		// pressed state's font is used in every state, and outside state 1 that is the parent's
		// pressed style.
		if(ResponseData.isInherited()) {

			if(	this.state != 1 ) {
				return super.getRenderer();
			} else
				return getPressedState().getFontStyle().highlighted();
		} else
			return getPressedState().getFontStyle();
	}

	/**
	 * The old style drops this button as owner before the new one is adopted; data must not be
	 * null, and the size is marked dirty so the next layout measures with the new style.
	 */
	public final void setPressedState(ResponseData data) {
		if(pressedState != null) {
			pressedState.removeOwner(this);
		}
		pressedState = data;
		pressedState.addOwner(this);
		if(pressedState.getListener() == null) {
			pressedState.setListener(new PressListener(this));
		}
		this.setSizeDirty(true);
		this.refresh();
	}

	/**
	 * While state is 1 the pressed style is built on the first call and cached for later ones; in
	 * any other state the parent's pressed style is returned and nothing is cached.
	 */
	public final ResponseData getPressedState() {
		ActionButton button;
		if(state == 1) {
			button = this;
			if(pressedState == null) {
				if(ResponseData.isInherited()) {
					// Inherited mode starts from a ResponseData built on the normal style, takes
					// the background and foreground colours of the theme's press style, then
					// merges the normal style in.
					button.pressedState = new ResponseData(button.getNormalState());
					ResponseData data = AppContext.getInstance().getThemeStyle(
							button.getStyleName(), "press");
					button.pressedState.setBgColor(data.getBgColor(), true);
					button.pressedState.setFgColor(data.getFgColor(), true);
					ResponseData.merge(
							button.pressedState,
							button.getNormalState());
					button.pressedState.addOwner(button);
					if(button.pressedState.getListener() == null) {
						button.pressedState.setListener(new PressListener(
								button));
					}
				} else {
					button.pressedState = AppContext.getInstance().getThemeStyle(
							button.getStyleName(), "press");
					button.pressedState.addOwner(button);
					if(button.pressedState.getListener() == null) {
						button.pressedState.setListener(new PressListener(
								button));
					}
				}
			}
			return button.pressedState;
		} else
			return super.getPressedState();
	}

	/**
	 * Read by resolveIcon, getRenderer and getPressedState to choose icon, font and style.
	 */
	private int state = 2;
	private AbstractImage pressedIcon;
	private AbstractImage defaultIcon;
	/**
	 * Holds the listeners added through addListener; every click is fired through it.
	 */
	private EventDispatcher clickHandler = new EventDispatcher();
}
