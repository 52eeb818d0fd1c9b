/*
 * A TimerTask that clears the app's display each time its timer fires.
 */
import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask{
	
	private App app;
	
	RefreshTimerTask(App app){
		this.app = app;
	}

	public final void run() {
		app.clearDisplay();
	}
}
