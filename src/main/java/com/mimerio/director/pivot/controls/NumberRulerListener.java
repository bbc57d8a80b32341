package com.mimerio.director.pivot.controls;

/**
 * Callbacks for NumberRuler changes. Each receives the ruler itself, so one listener can serve
 * several rulers.
 */
public interface NumberRulerListener
{
  /**
   * Called when the ruler's orientation is changed.
   * 
   * @param ruler
   *          the ruler that changed
   */
  void orientationChanged(NumberRuler ruler);

  /**
   * Called when the ruler's text size is changed.
   * 
   * @param ruler
   *          the ruler that changed
   */
  void textSizeChanged(NumberRuler ruler);
}
