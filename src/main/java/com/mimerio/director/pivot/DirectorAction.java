package com.mimerio.director.pivot;

import com.mimerio.MissingAuthenticationType;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.exception.NeedAuthenticationException;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.util.Logging;

import java.util.EnumSet;

import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.Mouse;

/**
 * Extension of Pivot Action to implement specific behaviour performed when actions are invoked.
 */
public class DirectorAction extends Action
{
	/**
	 * The internal name of this action.
	 */
	private String name;

	/**
	 * The action to be invoked.
	 */
	private Actions act;

	/**
	 * The index number associated with the action.
	 */
	private int index;

	/**
	 * Constructor
	 *
	 * @param a Action
	 * @param enabled initial enabled state
	 */
	public DirectorAction(Actions a, boolean enabled)
	{
	    // An index of -1 means no index. perform() then derives the context from the invoking
	    // component instead.
	    this.name = null;
	    this.index = -1;
		act = a;
		name = a.toString();
		// Registration under a.toString() is what getAction, isEnabled and setEnabled rely on to
		// find this instance later.
		Action.getNamedActions().put(name, this);
		setEnabled(enabled);
	}

	/**
	 * Constructor (defaults to enabled)
	 *
	 * @param a Action
	 */
	public DirectorAction(Actions a)
	{
		this(a, true);
	}

    /**
     * Set the index associated with the action
     */
    public void setIndex(int value) { index = value; }


    /**
     * Constructor (defaults to enabled)
     *
     * @param a Action
     * @param idx index associated with the action
     */
    public DirectorAction(Actions a, int idx)
    {
        this(a, true);
        setIndex(idx);
    }


	/**
	 * Routine to get DirectorAction for an action given its name
	 *
	 * @param a The action to locate
	 * @return The Action instance
	 */
	public static DirectorAction getAction(Actions a)
	{
		// The action must have been constructed first. isEnabled and setEnabled dereference this
		// result without a check.
		return (DirectorAction)Action.getNamedActions().get(a.toString());
	}

	/**
	 * Routine to indicate whether a named action is enabled
	 * @param a The action to check
	 * @return Whether the action is enabled
	 */
	public static boolean isEnabled(Actions a)
	{
		DirectorAction na = getAction(a);
		return na.isEnabled();
	}

	/**
	 * Routine to set the enabled state of a named action
	 * @param a The action name.
	 * @param enabled The action enabled state.
	 */
	public static void setEnabled(Actions a, boolean enabled)
	{
	    DirectorAction na = getAction(a);
		na.setEnabled(enabled);
	}

	/**
	 * Routine to set the enabled state of a set of actions in one go.
	 * @param actions The set of actions.
	 * @param enabled The action enabled state.
	 */
    public static void setEnabled(EnumSet<Actions> actions, boolean enabled)
    {
        NamedActionDictionary dict = Action.getNamedActions();
        DirectorAction na;

        for ( Actions a : actions ) {
            // Every action in the set must already be registered, as for getAction.
            na = (DirectorAction)dict.get(a.toString());
            na.setEnabled(enabled);
        }
    }

        /**
         * Perform the relevant action.
         */
        public void perform(Component comp)
        {
	    	Logging.Debug("DirectorAction.perform: component=%1$s", comp);

            ActionInfo actionInfo = new ActionInfo(comp);

            // Establish context information.
            boolean contextEstablished = true;
            // An explicit index takes priority over any component context and is passed on as
            // userData.
            if (index != -1) {
                actionInfo.userData=index;

            } else if ((Object)comp instanceof Menu.Item && act != Actions.connectInstance) {
            	// The action was performed from a menuItem on the Active Menu,
                // or from a contextMenu item on the Tree, Table, or Pivot;
                // fall back to the parent menu's context if the item has none.
                contextEstablished = actionInfo.setContext(comp);
                if ( !contextEstablished ) {
                	Menu.Item item = (Menu.Item)(Object)comp;
                	Menu menu = (Menu)(Object)item.getParent();
                	contextEstablished = actionInfo.setContext(menu);
                }
            } else if ( comp instanceof ListButton ) {
                // The action was performed from the Active Instance list button.
				contextEstablished = actionInfo.setContext();
            } else {
                // The action was performed from some other component (e.g. a Toolbar button).
                actionInfo.setContext(comp);
                // If the component supplied no userData, the default context is used. On this path
                // contextEstablished always stays true.
                if ( actionInfo.userData == null ) {
                	actionInfo.setContext();
                }
			}

            // The action is queued rather than run directly, so it runs in order after anything
            // already waiting. Nothing runs if no context could be established.
            if ( contextEstablished ) {
            	// queue the action first
            	actionInfo.appObj.addQueuedAction(act, actionInfo);

				// get the first item from the queue, this might not be the one we just created
				// if anything's already in there
            	actionInfo.appObj.performNextQueuedAction();
            }
       }

   	/**
   	 * Actually perform the specific Action.
   	 * @param actionInfo ActionInfo
	 */
	public void performAction(ActionInfo actionInfo)
	{
	    Cursor cursor = null;

	    // Log the Action as Debug.
    	Logging.Debug("Action Invoked: %1$s%n%2$s", act, actionInfo.toString());

    	// appObj is filled in here because later steps and every error handler use it.
    	if ( actionInfo.appObj == null )
        {
        	actionInfo.appObj = DirectorMain.getAppObject();
        }

    	// expandTreeBranch runs without a wait cursor. For it, cursor stays null through to the
    	// finally block.
    	if (act != Actions.expandTreeBranch)
    	{
    		cursor = AppUtil.setWaitCursor(actionInfo.appObj.mainWindow);
    	}

    	// Every handler returns. The finally block restores the cursor on all paths.
    	try
        {
            act.perform(actionInfo);
        }
		catch (IllegalArgumentException iae)
        {
            // Action not performed because argument was invalid.
            String msg = iae.getMessage();
            if (msg == null)
            {
            	msg = iae.getClass().getSimpleName();
            }
            AppUtil.error(msg);
            return;
        }
		catch (IllegalStateException ise)
        {
            // Action not performed because object state was invalid.
            String msg = ise.getMessage();
            if (msg == null)
            {
                // Report generically
                AppUtil.error(ise.getClass().getSimpleName());
            }
            else
            {
                // An IllegalStateException that carries a message is shown as a question rather
                // than as an error.
                AppUtil.question(msg);
            }
            return;
        }
		catch (UnsupportedOperationException ex)
        {
            // Action not performed because it isn't supported.
            AppUtil.warning("%noFeature");
            return;
        }
        catch (ServerReconnectException sre)
        {
            Logging.Warn("Caught ServerReconnectException during '%1$s' action.", act);

            // The current action is aborted.
            return;
        }
        catch (ServerDisconnectException sde)
        {
            // Present the exception to the user.
            // DON'T automatically retry the action.
            MessageDialog.showException(actionInfo.appObj.mainWindow, sde);

            // After a disconnect the instance, if known, is unloaded and the action is not
            // retried.
            InstanceInfo ii = actionInfo.getInstance();
            if (ii != null)
        	{
            	ii.unloadInstance(true);
        	}
            return;
   		}
        catch (NeedAuthenticationException nae)
        {
        	// The cursor is restored before credentials are requested, then a new wait cursor is
        	// set. The finally block restores that new one.
        	Mouse.setCursor(actionInfo.appObj.mainWindow);
    		AppUtil.restoreCursor(cursor);

            // Missing username/password.  Create a retrying ActionInfo and
            // queue it for future execution.
            ActionInfo retryInfo = new ActionInfo(actionInfo);
            // The copy is queued before the prompt and is marked as retrying, so it runs after the
            // credential request rather than in place of it.
            retryInfo.retrying = true;

        	actionInfo.appObj.addQueuedAction(act, retryInfo);

            cursor = AppUtil.setWaitCursor(actionInfo.appObj.mainWindow);

            // Now request the missing username/password.
			MissingAuthenticationType type = nae.getType();
        	// A MissingAuthenticationType other than these two leaves the retry queued without
        	// prompting.
        	switch (type)
        	{
                case DBMS_AUTH:
                    Actions.requestDBMSUserNameAndPassword.perform(actionInfo);
                    break;
                case OS_AUTH:
                    Actions.requestOSUserNameAndPassword.perform(actionInfo);
                    break;
        	}

        	return;
        }
		catch (RuntimeException re)
        {
            // If re carries a cause then the cause is reported.
            Throwable e2 = re.getCause();
            // A wrapped cause is reported in preference to the wrapping RuntimeException.
            if (e2 != null)
            {
                MessageDialog.showException(actionInfo.appObj.mainWindow, e2);
                return;
            }

            // Otherwise report the exception itself.
        	MessageDialog.showException(actionInfo.appObj.mainWindow, re);
        	return;
        }
        catch (Throwable ex)
        {
        	MessageDialog.showException(actionInfo.appObj.mainWindow, ex);
            return;
        }
        finally
        {
        	Mouse.setCursor(actionInfo.appObj.mainWindow);
    		AppUtil.restoreCursor(cursor);
        }
    }
}
