package com.mimerio.director.pivot.controls.skin;

import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.controls.Property;
import com.mimerio.director.pivot.controls.PropertyGrid;
import com.mimerio.director.pivot.controls.PropertyGridBeanAdapter;
import com.mimerio.director.pivot.controls.PropertyGridListener;
import com.mimerio.director.pivot.controls.PropertyList;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.skin.ContainerSkin;

/**
 * Skin of {@link PropertyGrid}: lays out the categories of the selected object, each under a bold
 * header, one row per property with its name and a typed editor (Checkbox for booleans and button
 * states, ListButton for enums, TextInput for text and numbers). Edits are written back to the
 * object through the PropertyGridBeanAdapter as they happen.
 */
public class PropertyGridSkin extends ContainerSkin implements PropertyGridListener {
	/**
	 * Only properties of this type are shown; NONE shows all. Read when the object changes.
	 */
	public ServerPropertyType serverPropertyType = ServerPropertyType.NONE;

	/**
	 * When true, properties whose value is null get no row. Read when the object changes.
	 */
	public boolean hideNullProperties = false;

	private ScrollPane scrollPane = new ScrollPane(ScrollPane.ScrollBarPolicy.FILL, ScrollPane.ScrollBarPolicy.AUTO);
	private TablePane tablePane = new TablePane();
	private PropertyGridBeanAdapter adapter = null;

	/**
	 * Editors of the editable properties, by bean property name, for setControlEnabled.
	 */
	private Map<String, Component> editors = new HashMap<String, Component>();

	public PropertyGridSkin() {
		tablePane.getColumns().add(new TablePane.Column(1, true));
		tablePane.getColumns().add(new TablePane.Column(1, true));
		AppUtil.setStyles(tablePane, "{padding:4, horizontalSpacing:6, verticalSpacing:4}"); // NON-NLS
		scrollPane.setView(tablePane);
	}

	@Override
	public void install(Component component) {
		super.install(component);
		PropertyGrid propertyGrid = (PropertyGrid) component;
		propertyGrid.add(scrollPane);
		propertyGrid.getPropertyGridListeners().add(this);
		// The grid may have been given its object before the skin was installed.
		objectChanged(propertyGrid, null);
	}

	@Override
	public int getPreferredWidth(int height) {
		return scrollPane.getPreferredWidth(height);
	}

	@Override
	public int getPreferredHeight(int width) {
		return scrollPane.getPreferredHeight(width);
	}

	@Override
	public Dimensions getPreferredSize() {
		return scrollPane.getPreferredSize();
	}

	@Override
	public void layout() {
		scrollPane.setLocation(0, 0);
		scrollPane.setSize(getWidth(), getHeight());
	}

	/**
	 * Rebuilds every row for the grid's new object; a null object leaves the grid empty.
	 */
	@Override
	public void objectChanged(PropertyGrid propertyGrid, Object prevObject) {
		tablePane.getRows().remove(0, tablePane.getRows().getLength());
		editors.clear();
		Object bean = propertyGrid.getSelectedObject();
		if (bean == null) {
			adapter = null;
			return;
		}
		adapter = new PropertyGridBeanAdapter(bean, serverPropertyType);
		// A map object has no setters the adapter could write through, so it is shown read-only.
		boolean beanReadOnly = bean instanceof Map<?, ?>;

		for (PropertyList category : adapter.getCategories()) {
			boolean headerAdded = false;
			for (Property property : category) {
				Object value = adapter.get(property.derivedName);
				if (hideNullProperties && value == null) {
					continue;
				}
				if (!headerAdded) {
					Label header = new Label(category.getName());
					AppUtil.setStyles(header, "{font:{bold:true}}"); // NON-NLS
					TablePane.setColumnSpan(header, 2);
					addRow(header);
					headerAdded = true;
				}
				boolean readOnly = beanReadOnly || property.isReadOnly;
				Label nameLabel = new Label(property.name());
				Component editor = createEditor(property, value, readOnly);
				String tooltip = getTooltip(property);
				nameLabel.setTooltipText(tooltip);
				editor.setTooltipText(tooltip);
				if (!readOnly) {
					editors.put(property.derivedName, editor);
				}
				addRow(nameLabel, editor);
			}
		}
	}

	/**
	 * Enables or disables the editor of the named bean property; unknown or read-only names are
	 * ignored.
	 */
	@Override
	public void setControlEnabled(String componentName, boolean enabled) {
		Component editor = editors.get(componentName);
		if (editor != null) {
			editor.setEnabled(enabled);
		}
	}

	private void addRow(Component... components) {
		TablePane.Row row = new TablePane.Row();
		tablePane.getRows().add(row);
		for (Component component : components) {
			row.add(component);
		}
	}

	/**
	 * @return the description, preceded by its title when the property has one, or null.
	 */
	private static String getTooltip(Property property) {
		String description = property.description;
		if (property.descriptionTitle != null && !property.descriptionTitle.isEmpty()) {
			description = property.descriptionTitle + ": " + description;
		}
		return (description == null || description.isEmpty()) ? null : description;
	}

	private Component createEditor(Property property, Object value, boolean readOnly) {
		final String key = property.derivedName;
		final Class<?> type = property.type;

		if (type == Boolean.class || type == boolean.class || type == Button.State.class) {
			Checkbox checkbox = new Checkbox();
			if (type == Button.State.class) {
				checkbox.setTriState(true);
				checkbox.setState(value == null ? Button.State.MIXED : (Button.State) value);
			} else {
				checkbox.setSelected(Boolean.TRUE.equals(value));
			}
			checkbox.setEnabled(!readOnly);
			checkbox.getButtonStateListeners().add(new ButtonStateListener() {
				@Override
				public void stateChanged(Button button, Button.State previousState) {
					adapter.put(key, button.isTriState() ? button.getState() : Boolean.valueOf(button.isSelected()));
				}
			});
			return checkbox;
		}

		if (type.isEnum()) {
			ListButton listButton = new ListButton(new ArrayList<Object>((Object[]) type.getEnumConstants()));
			listButton.setSelectedItem(value);
			listButton.setEnabled(!readOnly);
			listButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
				@Override
				public void selectedItemChanged(ListButton button, Object previousSelectedItem) {
					adapter.put(key, button.getSelectedItem());
				}
			});
			return listButton;
		}

		TextInput textInput = new TextInput();
		textInput.setText(value == null ? "" : value.toString());
		if (readOnly) {
			textInput.setEditable(false);
			return textInput;
		}
		textInput.setValidator(text -> {
			try {
				parse(text, type);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		});
		textInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
			@Override
			public void textChanged(TextInput input) {
				try {
					adapter.put(key, parse(input.getText(), type));
				} catch (NumberFormatException e) {
					// Not a number yet: the object keeps its last valid value and the input shows
					// as invalid.
				}
			}
		});
		return textInput;
	}

	/**
	 * Converts the text of a TextInput editor to the property's type. Empty text is null, except
	 * for strings (kept as typed) and primitives (invalid).
	 */
	private static Object parse(String text, Class<?> type) {
		if (type == String.class) {
			return text;
		}
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			if (type.isPrimitive()) {
				throw new NumberFormatException();
			}
			return null;
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(trimmed);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(trimmed);
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(trimmed);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(trimmed);
		}
		return new BigDecimal(trimmed);
	}
}
