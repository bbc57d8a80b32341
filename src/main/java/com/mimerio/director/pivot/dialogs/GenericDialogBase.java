package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpAvailable;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.TextOperations;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.ListenerList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Window;

/**
 * An abstract base class for creating modal dialogs
 * This contains the basic functionality for all our dialogs. Specialized dialogs
 * would derive from this and add their specific functionality to it
 */
public abstract class GenericDialogBase extends DialogStateListener.Adapter
		implements ButtonPressListener, HelpAvailable
{    
	@BXML protected DirectorDialog dialogTemplate;
	
	/**
	 * The list is itself a listener, so one dialogClosed call on it is passed to each registered
	 * listener in turn.
	 */
	private static class CloseListenerList
	extends ListenerList<GenericDialogCloseListener>
	implements GenericDialogCloseListener
	{
		@Override
		public void dialogClosed(GenericDialogBase dialog) 
		{
			for(GenericDialogCloseListener listener : this)
				listener.dialogClosed(dialog);
		}
	}
	protected CloseListenerList closeListeners = new CloseListenerList();

	protected InstanceInfo info;
    protected Info<?> infoObj = null;
    protected DirectorMain appObj = null;
	public CardPane cardPages;
	protected boolean displayed = false;
	protected PivotDialogHost pivotDialogHost = null;

    /**
     * TextOperations registered here are unregistered in dialogClosed. For a display mode other
     * than FRAME or DIALOG, no host is created but displayed is still set.
     */
    public void open(Component focusComponent)
	{
		// Setup textOperations on all components
		TextOperations.register(dialogTemplate);
		
		switch(getDialogDisplayMode())
		{
			case FRAME:
				pivotDialogHost = DialogUtil.openFrame(dialogTemplate, 
								getResizable(), focusComponent);
				break;
			case DIALOG:
				pivotDialogHost = DialogUtil.openDialog(dialogTemplate, 
								getResizable(), focusComponent);
				break;
			default:
				break;
		}
		
		displayed = true;		
	} 
    public void open() { open(null); }
    
	/**
	 * Needs a host from open with FRAME or DIALOG, or pivotDialogHost is null.
	 */
	public void setFocus()
	{
		pivotDialogHost.setFocus();
	}
	
	/**
	 * -1 leaves that dimension as it is. Any other value is both the preferred and the minimum
	 * size, so the user cannot shrink the dialog below it.
	 */
	protected void setWidthHeight(int preferredWidth, int preferredHeight)
	{
		if(preferredWidth != -1)
		{
			dialogTemplate.setPreferredWidth(preferredWidth);
			dialogTemplate.setMinimumWidth(preferredWidth);
		}
		if(preferredHeight != -1)
		{
			dialogTemplate.setPreferredHeight(preferredHeight);
			dialogTemplate.setMinimumHeight(preferredHeight);
		}
	}
	
	/**
	 * Returns false when the close was vetoed and the dialog is still open.
	 */
	public boolean close()
	{
		dialogTemplate.close(false);
		return dialogTemplate.isClosed();
	}
	
	/**
	 * Overridden by subclasses to get the type of hosting window desired
	 */
	protected DialogHostingMode getDialogDisplayMode()
	{
		return DialogHostingMode.DIALOG;
	}
	
	@Override
	public void dialogClosed(Dialog dialog, boolean modal) 
	{
		TextOperations.unregister(dialogTemplate);
		closeListeners.dialogClosed(this);
	}
	
    @Override
    public void buttonPressed(Button button) 
	{ 
		
	}
    
	/**
	 * Gets the window of this dialog
	 */
	public Window getWindow()
	{ return dialogTemplate; }
	
	/**
	 * Gets the main application window that is the parent of all dialogs
	 */
	public Window getMainWindow() { return appObj.mainWindow; }
	
	/**
	 * Sets the title of the dialog
	 */
	public void setTitle(String title) { dialogTemplate.setTitle(Intl.getKeyString(title)); }
	
	/**
	 * This reads the UI objects from the given file and sets the title of the 
	 * dialog.
	 * @param contentFileName is the name of the BXML file from which UI 
	 * components are loaded
	 * @param title is passed to Intl.getKeyString and the result is set as dialog
	 * title
	 */
    protected void load(String contentFileName, String title)
    {
		// Fills the @BXML fields, dialogTemplate among them, so this must run before anything that
		// uses them.
		cardPages = (CardPane) AppUtil.readObject(contentFileName, this);
	    // Default title
	    setTitle(title);
	    // Registered so dialogClosed unregisters TextOperations and notifies closeListeners.
	    dialogTemplate.getDialogStateListeners().add(this);
    }
    
    /**
     * @return true (default) if this dialog can resize by dragging its border. 
     */
    public boolean getResizable()
    { return true; }
	
    /**
     * @return a help topic that will be dispayed on pressing the help 
     * button in the title bar of the dialog. Typically, this should  be 
     * overridden for each top level dialog. For companion dialogs <b>null</b>
     * should be returned as by default from this method.
     */
	public HelpTopic getHelpTopic()
	{ return null; }
	
	/**
	 * Returns the list of listeners notified when this dialog is closed.
	 * @return a ListenerList object of type <b>GenericDialogCloseListener</b>
	 */
	public ListenerList<GenericDialogCloseListener> getCloseListeners()
	{ return closeListeners; }
}
