/*
 * Paints line numbers down a vertical ruler or every tenth column number across a horizontal one,
 * spaced by the current font's rounded-up line height and zero-character width. Install registers
 * the skin as a listener of its NumberRuler. After that, orientation and text size changes, like
 * setFont, invalidate the component so the preferred sizes below are computed again. Each
 * preferred size is zero along the axis the ruler does not measure, so the parent decides that
 * size.
 */
package com.mimerio.director.pivot.controls.skin;

import com.mimerio.director.pivot.controls.NumberRuler;
import com.mimerio.director.pivot.controls.NumberRulerListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.skin.ComponentSkin;

/**
 * Plain skin of NumberRuler: numbers every line (vertical) or every tenth column (horizontal) in
 * the theme font, whose line height and character width set the spacing.
 */
public class NumberRulerSkin extends ComponentSkin implements NumberRulerListener
{
  private static final int PADDING = 4;
  private Font font = Theme.getTheme().getFont();

  @Override
  public void install(Component component)
  {
    super.install(component);
    ((NumberRuler)component).getRulerListeners().add(this);
  }

  @Override
  public int getPreferredWidth(int height)
  {
    NumberRuler ruler = (NumberRuler)getComponent();
    // Example: a text size of 4 and a zero 8 pixels wide give 4 * 8 + 2 * 4 = 40, padding on both
    // sides.
    return (ruler.getOrientation() == Orientation.VERTICAL) ? ruler.getTextSize() * charWidth() + 2 * PADDING : 0;
  }

  @Override
  public int getPreferredHeight(int width)
  {
    NumberRuler ruler = (NumberRuler)getComponent();
    // Padding is added once, below the row of numbers.
    return (ruler.getOrientation() == Orientation.HORIZONTAL) ? lineHeight() + PADDING : 0;
  }

  @Override
  public void layout()
  {
  }

  @Override
  public void paint(Graphics2D graphics)
  {
    NumberRuler ruler = (NumberRuler)getComponent();
    graphics.setFont(font);
    graphics.setColor(Color.GRAY);
    FontMetrics metrics = graphics.getFontMetrics();
    if (ruler.getOrientation() == Orientation.VERTICAL)
    {
      // right-aligned number of each line, on the line's baseline
      for (int line = 1; (line - 1) * lineHeight() < getHeight(); line++)
      {
        String number = Integer.toString(line);
        graphics.drawString(number, getWidth() - PADDING - metrics.stringWidth(number),
          (line - 1) * lineHeight() + metrics.getAscent());
      }
    }
    else
    {
      // Column 10 starts at x = 9 * charWidth, for example 72 with 8-pixel characters, so each
      // number begins at the left edge of its column.
      for (int column = 10; (column - 1) * charWidth() < getWidth(); column += 10)
        graphics.drawString(Integer.toString(column), (column - 1) * charWidth(), metrics.getAscent());
    }
  }

  private int lineHeight()
  {
    // A new antialiased, fractional-metrics render context is made on each call, and paint calls
    // this once per loop step.
    return (int)Math.ceil(font.getLineMetrics("0", new FontRenderContext(null, true, true)).getHeight());
  }

  private int charWidth()
  {
    // The width of "0" stands for every character, which assumes a monospaced font.
    return (int)Math.ceil(font.getStringBounds("0", new FontRenderContext(null, true, true)).getWidth());
  }

  /**
   * The "font" style: the font of the numbered text, so the numbers follow its lines.
   */
  public void setFont(Font font)
  {
    this.font = font;
    // The char width and line height change with the font, so the preferred size must be
    // recomputed.
    invalidateComponent();
  }

  @Override
  public void orientationChanged(NumberRuler ruler)
  {
    invalidateComponent();
  }

  @Override
  public void textSizeChanged(NumberRuler ruler)
  {
    invalidateComponent();
  }
}
