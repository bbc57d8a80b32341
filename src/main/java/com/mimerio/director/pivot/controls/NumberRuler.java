package com.mimerio.director.pivot.controls;

import com.mimerio.director.pivot.controls.skin.NumberRulerSkin;

import org.apache.pivot.util.ListenerList;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Orientation;

/**
 * Ruler that numbers the lines (vertical) or the columns (horizontal) of the text beside it, for
 * instance as the row header of a text editor's scroll pane.
 */
public class NumberRuler extends Component
{
  private Orientation orientation = Orientation.VERTICAL;
  private int textSize = 5;
  private RulerListeners rulerListeners = new RulerListeners();

  /**
   * Forwards each event to every registered listener in list order.
   */
  private static class RulerListeners extends ListenerList<NumberRulerListener>
    implements NumberRulerListener
  {
    @Override
    public void orientationChanged(NumberRuler ruler)
    {
      for (NumberRulerListener listener : this)
        listener.orientationChanged(ruler);
    }

    @Override
    public void textSizeChanged(NumberRuler ruler)
    {
      for (NumberRulerListener listener : this)
        listener.textSizeChanged(ruler);
    }
  }

  public NumberRuler()
  {
    setSkin(new NumberRulerSkin());
  }

  public Orientation getOrientation()
  {
    return orientation;
  }

  public void setOrientation(Orientation orientation)
  {
    if (orientation != this.orientation)
    {
      this.orientation = orientation;
      rulerListeners.orientationChanged(this);
    }
  }

  /**
   * @return the width of a vertical ruler, in characters
   */
  public int getTextSize()
  {
    return textSize;
  }

  public void setTextSize(int textSize)
  {
    if (textSize != this.textSize)
    {
      this.textSize = textSize;
      rulerListeners.textSizeChanged(this);
    }
  }

  public ListenerList<NumberRulerListener> getRulerListeners()
  {
    return rulerListeners;
  }
}
