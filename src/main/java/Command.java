public abstract class Command
  implements Paintable
{
  /**
   * first and second change only through setPair and clearPair.
   */
  private Component first;
  private Component second;

  /**
   * Both slots are overwritten, nulls included, and any ListPanel among them refreshes its layout.
   */
  public final void setPair(Component paramComponent1, Component paramComponent2)
  {
    this.first = paramComponent1;
    this.second = paramComponent2;
    if ((paramComponent1 != null) && ((paramComponent1 instanceof ListPanel)))
    {
      ((ListPanel)paramComponent1).refreshLayout();
    }
    if ((paramComponent2 != null) && ((paramComponent2 instanceof ListPanel)))
    {
      ((ListPanel)paramComponent2).refreshLayout();
    }
  }

  public void onShow()
  {
  }

  public final Component getSecond()
  {
    return this.second;
  }

  public final Component getFirst()
  {
    return this.first;
  }

  public void clearPair()
  {
    this.first = null;
    this.second = null;
  }

  public Command withFocus(boolean paramBoolean)
  {
    return this;
  }

  public abstract boolean isFocusable();

  public abstract void paint(Event paramEvent);
}
