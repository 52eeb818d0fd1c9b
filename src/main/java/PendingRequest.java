/*
 * Drives one animated transition between two components and tracks it in the outer panel's shared
 * pending list. The first attempt call starts the command and registers the request. Each later
 * call polls the command, and once it stops running, the request unregisters itself and finish
 * cleans up. Layout is refreshed only when the last pending request on that panel finishes.
 */
import java.util.Vector;

final class PendingRequest
    implements Animated
{

    public PendingRequest(ListPanel listPanel, ListPanel owner, Component from, Component to, Command cmd)
    {
        outer = listPanel;
        started = false;
        done = false;
        this.command = cmd;
        this.to = to;
        this.from = from;
        this.owner = owner;
        // The screen is taken from owner at construction, and finish works on that screen.
        screen = owner.getScreen();
    }

    public final boolean attempt()
    {
        boolean isPending;
        if(!started)
        {
            command.setPair(from, to);
            command.start();
            started = true;
            if(ListPanel.getPending(outer) == null)
            {
                ListPanel.setPending(outer, new Vector());
            }
            ListPanel.getPending(outer).addElement(this);
        }
        // When isRunning reports completion, the request leaves the pending list before finish runs,
        // so finish sees the updated size.
        if(!(isPending = command.isRunning()))
        {
            ListPanel.getPending(outer).removeElement(this);
            finish();
        }
        return isPending;
    }

    public final void finish()
    {
        screen.removePending(this);
        to.setOwner(null);
        owner.detach(from, to);
        command.clearPair();
        // A size of zero means no other transition on outer remains; with two requests, only the
        // one that finishes second refreshes the layout.
        if(ListPanel.getPending(outer).size() == 0)
        {
            screen.refreshLayout();
        }
        done = true;
    }

    public final void forward(Event event)
    {
        command.paint(event);
    }

    private Command command;
    private Component from;
    private Component to;
    private ListPanel owner;
    private boolean started;
    private boolean done;
    private BaseScreen screen;
    private final ListPanel outer;
}
