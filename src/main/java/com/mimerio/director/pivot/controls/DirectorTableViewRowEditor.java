package com.mimerio.director.pivot.controls;

import com.mimerio.director.pivot.TextOperations;

import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.content.TableViewRowEditor;

/**
 * A row editor whose text editors take the Edit actions (cut, copy, paste ...) while a row is
 * being edited.
 */
public class DirectorTableViewRowEditor extends TableViewRowEditor
{
	@Override
	public void beginEdit(TableView tableView, int rowIndex, int columnIndex)
	{
		super.beginEdit(tableView, rowIndex, columnIndex);
		if (isEditing()) {
			TextOperations.registerContainer(this);
		}
	}

	@Override
	public void endEdit(boolean result)
	{
		TextOperations.unregisterContainer(this);
		super.endEdit(result);
	}
}
