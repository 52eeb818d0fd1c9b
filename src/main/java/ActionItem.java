/*
 * A text label that, on the fire action, removes itself from its container, starts a StartupTask
 * for its panel and refreshes the main form.
 */
import javax.microedition.lcdui.Canvas;

final class ActionItem extends TextLabel {
    private TimelinePanel parent;
    ActionItem(TimelinePanel parent,String name) {
        super(name);
        this.parent = parent;
       }
	public final void keyPressed(final int keyCode) {
		super.keyPressed(keyCode);
		if (Canvas.FIRE == DisplayInfo.getInstance().getGameAction(keyCode)) {	
			this.getContainer().removeItem(this);
	    	// The task runs on its own minimum-priority thread, so the form refresh below does not
	    	// wait for it.
	    	final Thread timerThread = new Thread(new StartupTask(this.parent));
	    	timerThread.setPriority(Thread.MIN_PRIORITY);
	    	timerThread.start();
			App.getInstance().refreshMainForm();
		}
	}
}
