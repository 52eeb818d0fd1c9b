final class PaintTask
  implements Runnable
{
  private final ListPanel target;
  private final int index;
  private final Component component;

  PaintTask(ListPanel panel, int index, Component component)
  {
    this.target = panel;
    this.index = index;
    this.component = component;
  }

  public final void run()
  {
    // Inserts at the index before revalidating, so the layout pass sees the new component.
    this.target.addComponent(this.index, this.component);
    this.target.revalidate();
  }
}
