import java.util.Vector;

/**
 * The home timeline: the signed-in user's home statuses in a TimelinePanel (RefreshPageTask)
 * under the form's title. Refresh asks for newer statuses, Load More for older ones and Reload for
 * the first page again; a PollingLoop asks for newer ones every AppConfig.refreshIntervalMillis,
 * and they wait behind the panel's "N new tweets" bar.
 */
public final class Ticker extends BaseForm implements ActionListener
{
    private TimelinePanel timeline;
    private ButtonCommand refreshCommand = new ButtonCommand("Refresh", 16);
    private ButtonCommand loadMoreCommand = new ButtonCommand("Load More", 17);
    private ButtonCommand reloadCommand = new ButtonCommand("Reload", 21);

    public Ticker()
    {
        super("Home Timeline");
        // The form scrolls: the panel below the title is as tall as all its statuses.
        setScrollable(true);
        this.timeline = new RefreshPageTask(this);
        addComponent(this.timeline);
        MenuFactory.getInstance().buildMainMenu(this);
        setTheme(new DefaultTheme());
        addCommandListener(this);
        // The poller runs at the lowest thread priority, so its waits and requests give way to the
        // UI thread.
        Thread poller = new Thread(new PollingLoop(this));
        poller.setPriority(Thread.MIN_PRIORITY);
        poller.start();
    }

    /**
     * A first page of statuses replaces the panel's list; anything else (the transition settings
     * BaseForm.setActive passes) is ignored.
     */
    public final void onData(Object data)
    {
        if (data instanceof Vector)
        {
            this.timeline.onData(data);
        }
    }

    /**
     * The menu is rebuilt on every activation, so its Back/Hide entry follows the history.
     */
    public final void setActive(boolean value)
    {
        super.setActive(value);
        // Clearing first keeps each activation from adding the same menu entries again.
        removeAllCommands();
        MenuFactory.getInstance().buildMainMenu(this);
        addCommand(this.reloadCommand);
        addCommand(this.loadMoreCommand);
        addCommand(this.refreshCommand);
        show();
    }

    public final void handle(TaskResult result)
    {
        ButtonCommand command = result.asMenuItem();
        // Results that carry no menu command are ignored.
        if (command == null)
        {
            return;
        }
        switch (command.getId())
        {
            // The case labels are the ids given to the three commands above; change both together.
            case 16:
                // Newer statuses go behind the "N new tweets" bar; no loading form.
                this.timeline.onPause();
                break;
            case 17:
                // Load More and Reload change what the panel holds, so the app lays the form out
                // again.
                this.timeline.onStart();
                App.getInstance().refreshLayout();
                break;
            case 21:
                this.timeline.onRefresh();
                App.getInstance().refreshLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Gives PollingLoop the panel it refreshes.
     */
    static TimelinePanel getTimeline(Ticker ticker)
    {
        return ticker.timeline;
    }
}
