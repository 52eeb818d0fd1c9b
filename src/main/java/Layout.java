/**
 * Places the children of a ListPanel and tells the panel's preferred size. Positions are relative
 * to the panel; the panel's padding (Margins outer) is the space left inside its edge and each
 * child's margin (Margins inner) the space left around the child.
 */
public abstract class Layout
{
    /**
     * Sets the bounds of every child of the panel.
     */
    public abstract void layoutChildren(ListPanel panel);

    /**
     * The size the panel needs to show all its children, padding included.
     */
    public abstract Dimension preferredSize(ListPanel panel);

    /**
     * Remembers where a child added with a constraint ("North", "Center" ...) goes. Layouts without
     * constraints ignore it.
     */
    public void addConstraint(Object constraint, Component component)
    {
    }

    /**
     * Forgets the constraint of a child that left the panel.
     */
    public void removeConstraint(Component component)
    {
    }
}
