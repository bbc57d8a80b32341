/*
 * Holds the object whose properties are shown and relays two kinds of events to registered
 * listeners, while PropertyGridSkin does the display. Changing the selection fires objectChanged,
 * and each setControlEnabled call is forwarded by key to every listener.
 */
package com.mimerio.director.pivot.controls;

import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.director.pivot.controls.skin.PropertyGridSkin;

import org.apache.pivot.util.ListenerList;
import org.apache.pivot.wtk.Container;

/**
 * View for displaying and editing component properties.
 *
 */
public class PropertyGrid extends Container
{
  private Object selectedObject = null;
  private PropertyGridListeners componentInspectorListeners = new PropertyGridListeners();

  public PropertyGrid()
  {
    this(null);
  }

  public PropertyGrid(Object selectedObject)
  {
    // Runs before setSkin, so the skin is not yet installed when listeners hear of an initial
    // non-null selection.
    setSelectedObject(selectedObject);
    setSkin(new PropertyGridSkin());
  }
  
  /**
   * Writes straight into the skin's field, so it throws ClassCastException if the skin has been
   * replaced by another type.
   */
  public void setServerPropertyType(ServerPropertyType serverPropertyType)
  {
    ((PropertyGridSkin)getSkin()).serverPropertyType = serverPropertyType;
  }

  public void setHideNullProperties(boolean hideNullProperties)
  {
    ((PropertyGridSkin)getSkin()).hideNullProperties = hideNullProperties;
  }
  
  private static class PropertyGridListeners extends ListenerList<PropertyGridListener>
    implements PropertyGridListener
  {
    @Override
    public void objectChanged(PropertyGrid grid, Object previousObject)
	{
	  for (PropertyGridListener listener : this)
        listener.objectChanged(grid, previousObject);
	}
    
    @Override
    public void setControlEnabled(String key, boolean enabled) {
      for (PropertyGridListener listener : this)
        listener.setControlEnabled(key, enabled);
    }
  }

  public Object getSelectedObject()
  {
    return selectedObject;
  }

  public void setSelectedObject(Object selectedObject)
  {
    Object previousSource = this.selectedObject;

    // Reference comparison: an equal but distinct object still fires objectChanged, while setting
    // the same instance again fires nothing.
    if (selectedObject != previousSource)
    {
      this.selectedObject = selectedObject;
      componentInspectorListeners.objectChanged(this, previousSource);
    }
  }

  public void setControlEnabled(String key, boolean enabled) {
    componentInspectorListeners.setControlEnabled(key, enabled);
  }
  
  public <U extends Enum<?>> void setControlEnabled(U objKey, boolean enabled) {
    // The enum's toString() becomes the key, so it must match the string keys the listeners
    // expect.
    componentInspectorListeners.setControlEnabled(objKey.toString(), enabled);
  }

  /**
   * @return component inspector listeners
   */
  public ListenerList<PropertyGridListener> getPropertyGridListeners()
  {
    return componentInspectorListeners;
  }

}
