import java.util.Vector;

/**
 * Screen that shows the user's lists in a choice list, with Add, Update and Delete commands.
 * setData clears the panel and fills it with a new choice list built from a Vector of lists.
 * handle sends the three commands, by their ids 25, 26 and 27, to the app or the API. The two
 * static accessors give ListActionListener the choice list and the Vector.
 */
public final class ListScreen extends BaseForm
    implements ActionListener
{

    private ListPanel listPanel;
    private Vector lists;
    private ButtonCommand addButton;
    private ButtonCommand updateButton;
    private ButtonCommand deleteButton;
    private ChoiceList listChoice;

    public ListScreen()
    {
        this("Your List");
    }

    private ListScreen(String s)
    {
        super(s);
        // Search widgets named listup and listbottom frame the list panel above and below.
        addComponent(new SearchWidget("listup"));
        listPanel = new ListPanel(new LayoutSpacing(2));
        addComponent(listPanel);
        MenuFactory.buildStartMenu(this);
        applyTheme(new DefaultTheme());
        addButton = new ButtonCommand("Add", 25);
        updateButton = new ButtonCommand("Update", 26);
        deleteButton = new ButtonCommand("Delete", 27);
        addCommand(deleteButton);
        addCommand(updateButton);
        addCommand(addButton);
        // Command results come back to this screen's handle method.
        setResultHandler(this);
        addComponent(new SearchWidget("listbottom"));
    }

    public final void setData(Object obj)
    {
        lists = (Vector)obj;
        // Old entries are removed first, so repeated calls replace the choice list instead of
        // stacking new ones.
        listPanel.removeAll();
        listChoice = new ChoiceList(lists);
        listChoice.addActionListener(new ListActionListener(this));
        listPanel.addComponent(listChoice);
    }

    public final void setVisible(boolean p)
    {
        super.setVisible(p);
        refreshScreen();
    }

    public final void handle(TaskResult taskresult)
    {
        // setData must have run before command 26 or 27 arrives, because listChoice is set only
        // there.
        switch(taskresult.asMenuItem().getId())
        {
        case 25: // '\031'
            App.getInstance().showNewList();
            break;

        case 26: // '\032'
            // The selected item is cast to TwitterList, so the Vector given to setData must hold
            // TwitterList entries.
            App.getInstance().updateList((TwitterList)listChoice.getSelectedItem());
            break;

        // The delete request is sent without a callback, and the row is removed at once, without
        // waiting for the server to confirm. With no list selected nothing is sent.
        case 27: // '\033'
            if(listChoice.getSelectedItem() == null)
            {
                break;
            }
            TwitterApi.deleteList(Credentials.username, ((TwitterList)listChoice.getSelectedItem()).id, null);
            // Removing the entry by its selected index keeps the visible list in step with the
            // delete that was just sent.
            listChoice.getModel().removeItem(listChoice.getSelectedIndex());
            break;

        default:
            break;
        }
    }

    // Accessors used by ListActionListener
    static ChoiceList listChoiceOf(ListScreen screen)
    {
        return screen.listChoice;
    }

    static Vector listsOf(ListScreen screen)
    {
        return screen.lists;
    }

}
