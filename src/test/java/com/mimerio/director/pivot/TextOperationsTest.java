/*
 * Checks that TextOperations classifies a registered container by the text components inside it.
 * It also checks that select-all, copy and paste act on the component that holds focus. That
 * second test needs a real window and the system clipboard, so it is skipped on a headless JVM. It
 * does its Pivot work inside invokeAndWait.
 */
package com.mimerio.director.pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Window;
import org.junit.jupiter.api.Test;

class TextOperationsTest
{
	@Test
	void registerContainerReportsItsTextFields()
	{
		BoxPane pane = new BoxPane();
		// An empty pane gives NONE, a read-only TextArea gives READ_ONLY, and an added editable
		// TextInput beside it gives EDITABLE.
		assertEquals(TextOperations.Fields.NONE, TextOperations.registerContainer(pane));
		TextArea readOnly = new TextArea();
		readOnly.setEditable(false);
		pane.add(readOnly);
		assertEquals(TextOperations.Fields.READ_ONLY, TextOperations.registerContainer(pane));
		pane.add(new TextInput());
		assertEquals(TextOperations.Fields.EDITABLE, TextOperations.registerContainer(pane));
		TextOperations.unregisterContainer(pane);
	}

	/**
	 * Needs a display (focus needs an open window, copy the system clipboard): run under Xvfb.
	 */
	@Test
	void copyAndPasteGoToTheFocusedTextComponent() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		EventQueue.invokeAndWait(() -> {
			TextInput input = new TextInput();
			TextArea area = new TextArea();
			BoxPane pane = new BoxPane();
			pane.add(input);
			pane.add(area);
			Window window = new Window(pane);
			window.open(new ApplicationContext.DisplayHost().getDisplay());
			TextOperations.registerContainer(window);

			input.setText("copied text");
			input.requestFocus();
			// Select-all and copy act on the input because it has focus; paste then goes to the
			// area after focus moves.
			TextOperations.getInstance().doSelectAll();
			TextOperations.getInstance().doCopy();
			area.requestFocus();
			TextOperations.getInstance().doPaste();
			assertEquals("copied text", area.getText());

			// The window is unregistered and closed so it does not linger after the test.
			TextOperations.unregisterContainer(window);
			window.close();
		});
	}
}
