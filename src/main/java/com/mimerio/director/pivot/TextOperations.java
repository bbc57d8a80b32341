package com.mimerio.director.pivot;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentClassListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextPane;

/**
 * Routes the Edit actions (undo, cut, copy, paste, select all) to the focused or, when focus has
 * moved on (to a button or menu), the last focused TextInput, TextArea or TextPane inside a
 * registered component (main window, dialog, row editor ...).
 */
public class TextOperations
{
	/**
	 * The text fields found in a container: none, at least one editable, or only read-only ones.
	 */
	public enum Fields
	{
		NONE,
		EDITABLE,
		READ_ONLY
	}

	private static final TextOperations instance = new TextOperations();
	private static final Set<Component> registered = new HashSet<Component>();

	private Component lastFocused = null;

	static
	{
		Component.getComponentClassListeners().add(new ComponentClassListener() {
			@Override
			public void focusedComponentChanged(Component previousFocusedComponent) {
				Component focused = Component.getFocusedComponent();
				if (isText(focused) && isRegistered(focused)) {
					instance.lastFocused = focused;
				}
			}
		});
	}

	private TextOperations()
	{
	}

	public static TextOperations getInstance()
	{
		return instance;
	}

	/**
	 * Text components inside comp (or comp itself) become targets of the Edit actions.
	 */
	public static void register(Component comp)
	{
		registered.add(comp);
	}

	public static void unregister(Component comp)
	{
		registered.remove(comp);
	}

	/**
	 * Registers the container.
	 *
	 * @return What text fields it holds now.
	 */
	public static Fields registerContainer(Container container)
	{
		register(container);
		return findFields(container, Fields.NONE);
	}

	public static void unregisterContainer(Container container)
	{
		unregister(container);
	}

	private static Fields findFields(Component comp, Fields found)
	{
		if (isText(comp)) {
			return (found == Fields.EDITABLE || isEditable(comp)) ? Fields.EDITABLE : Fields.READ_ONLY;
		}
		if (comp instanceof Container) {
			for (Component child : (Container)comp) {
				found = findFields(child, found);
			}
		}
		return found;
	}

	private static boolean isText(Component comp)
	{
		return comp instanceof TextInput || comp instanceof TextArea || comp instanceof TextPane;
	}

	private static boolean isEditable(Component comp)
	{
		return (comp instanceof TextInput) ? ((TextInput)comp).isEditable()
			: (comp instanceof TextArea) ? ((TextArea)comp).isEditable()
			: ((TextPane)comp).isEditable();
	}

	private static boolean isRegistered(Component comp)
	{
		for (Component c = comp; c != null; c = c.getParent()) {
			if (registered.contains(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return The focused text component, else the last focused one, if still in a registered
	 *         component; or null.
	 */
	private Component getTarget()
	{
		Component focused = Component.getFocusedComponent();
		if (isText(focused) && isRegistered(focused)) {
			return focused;
		}
		return (lastFocused != null && isRegistered(lastFocused)) ? lastFocused : null;
	}

	/**
	 * Applies the operation matching the target's class; operations that change the text only
	 * to an editable target.
	 */
	private void perform(boolean changesText, Consumer<TextInput> onInput, Consumer<TextArea> onArea,
		Consumer<TextPane> onPane)
	{
		Component target = getTarget();
		if (target == null || (changesText && !isEditable(target))) {
			return;
		}
		if (target instanceof TextInput) {
			onInput.accept((TextInput)target);
		} else if (target instanceof TextArea) {
			onArea.accept((TextArea)target);
		} else {
			onPane.accept((TextPane)target);
		}
	}

	public void doUndo()
	{
		perform(true, TextInput::undo, TextArea::undo, TextPane::undo);
	}

	public void doCut()
	{
		perform(true, TextInput::cut, TextArea::cut, TextPane::cut);
	}

	public void doCopy()
	{
		perform(false, TextInput::copy, TextArea::copy, TextPane::copy);
	}

	public void doPaste()
	{
		perform(true, TextInput::paste, TextArea::paste, TextPane::paste);
	}

	public void doSelectAll()
	{
		// Pivot 2.0.5's TextPane.selectAll also takes the end of the last paragraph, and a cut of
		// that leaves a document without paragraphs, which TextPane then refuses.
		perform(false, TextInput::selectAll, TextArea::selectAll,
			pane -> pane.setSelection(0, pane.getCharacterCount() - 1));
	}
}
