package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

/**
 * Query class that runs a constructed query and populates a List with the results.
 * Contains member variables for the List and the current instance that may be
 * needed to process results.
 *
 * @param <T> the type of items contained in the list
 */
public abstract class ListQueryHandler<T>
	extends QueryHandler
{
	protected List<T> list = null;
	protected InstanceObject currentInstance = null;

	/**
	 * Constructor
	 *
	 * @param list the list to be filled (may be <code>null</code>)
	 */
	public ListQueryHandler(List<T> list)
	{
		this.list = list;
	}

	/**
	 * Gets the list data, running the query if the list has not been read yet
	 * or a refresh was requested.
	 *
	 * @param obj          the object that called the function
	 * @param databaseName name of the database from where the data must be read
	 * @param immediate    if <code>true</code>, the data will be refreshed immediately
	 * @return the list of objects
	 */
	public List<T> getObjects(Object obj, String databaseName, boolean immediate)
	{
		// Runs the query when the list has never been read, or a refresh
		// is requested. An existing list with no refresh is returned as is.
		if ((list == null) || immediate)
		{
			if (list == null)
			{
				list = new ArrayList<T>();
			}
			else
			{
				// Clears in place so a caller who passed in or kept this list sees the refreshed
				// contents through the same reference.
				list.clear();
			}

    		// An IIapi caller serves as both the connection and the query object, and
    		// currentInstance is left unchanged on this path.
    		if (obj instanceof IIapi)
            {
                // The objects need the instance information.
                run((IIapi)obj, obj, databaseName);
            }
    		else
    		{
    			// Other callers must yield an InstanceObject, directly or through a DBMSObject's
    			// instance. Any other type is rejected.
    			if (obj instanceof InstanceObject)
    			{
    				currentInstance = (InstanceObject)obj;
    			}
    			else if (obj instanceof DBMSObject)
    			{
    				currentInstance = ((DBMSObject)obj).instance;
    			}
    			else
    			{
    				throw new IllegalArgumentException(
    						Intl.formatString("object#query.cantDetermineInstance", obj.getClass().getSimpleName()));
    			}
   				run(currentInstance, obj, databaseName);
    		}
		}

		return list;
	}

	/**
	 * Gets the list data, running the query if the list has not been read yet
	 * or a refresh was requested.
	 *
	 * @param inst         the current instance (needed to process results)
	 * @param obj          the object that called the function
	 * @param databaseName name of the database from where the data must be
	 *                     read (DBMS logon not required)
	 * @param immediate    if <code>true</code>, the data will be refreshed immediately
	 * @return the list of objects
	 */
	public List<T> getObjects(IIapi inst, Object obj, String databaseName, boolean immediate)
	{
		if ((list == null) || immediate)
		{
			if (list == null)
			{
			
				list = new ArrayList<T>();
			}
			else
			{
				list.clear();
			}

			run(inst, obj, databaseName);
		}

		return list;
	}

	/**
	 * Gets the list data, running the query if the list has not been read yet
	 * or a refresh was requested.
	 *
	 * @param instObj      the current instance (needed to process results)
	 * @param obj          the object that called the function
	 * @param databaseName name of the database from where the data must be
	 *                     read (DBMS logon not required)
	 * @param immediate    if <code>true</code>, the data will be refreshed immediately
	 * @return the list of objects
	 */
	public List<T> getObjects(InstanceObject instObj, Object obj, String databaseName, boolean immediate)
	{
		if ((list == null) || immediate)
		{
			if (list == null)
			{
				list = new ArrayList<T>();
			}
			else
			{
				list.clear();
			}

			// Set before run() so that process() implementations can reach the instance while rows
			// arrive.
			currentInstance = instObj;
			run(instObj, obj, databaseName);
		}

		return list;
	}
}
