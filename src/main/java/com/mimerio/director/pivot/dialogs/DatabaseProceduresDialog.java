/*
 * Builds and runs a CREATE PROCEDURE statement from a multi-page dialog. The general page holds a
 * procedure name and body text. Two editable tables hold parameters and declared variables; each
 * row is a TableViewBean, and a blank last row is skipped by the row loops. Row editors offer
 * suggestion popups for data types and parameter directions, and context-menu actions insert or
 * delete rows at the clicked or selected position. Each previewed page change validates the rows;
 * selecting the general page renders them into cached clause strings that assembleQuery splices,
 * with the body, into the statement the OK action executes.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.annotations.Category;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.MenuAttribute;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.object.ColumnType;
import com.mimerio.object.DataType;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.ProcedureObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Comparator;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Filter;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.CardPaneListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.SuggestionPopup;
import org.apache.pivot.wtk.SuggestionPopupCloseListener;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.TextPaneCharacterListener;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.content.TableViewRowEditor;
import org.apache.pivot.wtk.media.Image;

public class DatabaseProceduresDialog extends GenericDialog {
	@BXML public TextInput procedureName;
	@BXML public TextPane queryInput;
	@BXML public ScrollPane queryInputScrollPane;
    @BXML private TableView procParamsView;
    @BXML private TableView declarationsView;
	@BXML public Menu.Section section1;
	@BXML public Menu.Section section2;
	
	private DatabaseInfo dbInfo;
	private InstanceObject instObj;
	/**
	 * tableView and beanList track whichever table the user is working in. The card pane listener
	 * and the context menu handler both reassign them, and RowDisableFilter reads beanList, so its
	 * result depends on the last reassignment.
	 */
	private TableView tableView;
	private List<TableViewBean> beanList;
	/**
	 * One counter shared by both tables for the default names made by insertColumn, so names such
	 * as param0 and col1 never reuse a number within one dialog.
	 */
	private int columnSequence = 0;
	private DatabaseObject dbObj;
	/**
	 * Holds the full statement; assembleQuery clears and rebuilds it, and performAction executes
	 * its current text.
	 */
	private StringBuilder query;
	/**
	 * Cached clause text, rebuilt only when the general page is selected; assembleQuery splices in
	 * whatever was cached last.
	 */
	private StringBuilder declarations = new StringBuilder("");
	private StringBuilder parameters = new StringBuilder("");
	private ArrayList<LinkButton> linkButtonList;
	
	/**
	 * The spacing in these fragments matters: assembleQuery computes splice offsets from their
	 * lengths and searches the built statement for ASBEGIN, BEGIN and END.
	 */
	private static final String CREATEPROC	= "CREATE PROCEDURE ";
	private static final String DECLARE	 	= "DECLARE ";
	private static final String ASBEGIN	 	= " AS BEGIN ";
	private static final String BEGIN		= " BEGIN ";
	private static final String AS			= " AS";
	private static final String END			= " END";
	private static final String NULL		= "NULL";
	private static final String WITH_DEFAULT= "WITH DEFAULT";
	private static final String NOT_DEFAULT = "NOT DEFAULT";
	private static final String NOT_NULL	= "NOT NULL";
	private static final String SPACE		= " ";
	private static final String SEMICOLON	= "; ";
	private static final String LEFT_PAREN	= "(";
	private static final String RIGHT_PAREN	= ")";
	private static final String COMMA		= ",";
	
	private LinkButton localLinkButton;
	
	// Indices for various tabs of dialog page
	private static final int GENERAL_PAGE_INDEX   = 0;
	private static final int PARAMETERS_PAGE_INDEX = 1;
	private static final int DECLARED_VARIABLES_PAGE_INDEX    = 2;
	
	/**
	 * INVALID(-1) is what minDataFilledIn returns when no row is missing data; the other values
	 * equal card page indices.
	 */
	private enum IndexEnum {
		INVALID(-1),
		GENERAL(0),
		PARAMETERS(1),
		DECLARATIONS(2);
		 
	    private int    index;
		// Constructor
		IndexEnum(int index) {
	        this.index  = index;
	    }
		/**
	     * Get the index value.
	     * 
	     * @return index
	     */
	    public int getIndex() {
	        return index;
	    }
	}
	
	private enum ParamTypeEnum {
		IN("in"),
		INOUT("inout"),
		OUT("out");
		 
	    private String    paramType;
		 
	    ParamTypeEnum(String paramType) {
	        this.paramType  = paramType;
	    }
	 
	    public String getParamType() {
	        return paramType;
	    }
	    /**
	     * The comparison is exact and case sensitive, so only lowercase in, inout or out pass. The
	     * empty string that getParameterType returns for an unset type fails.
	     */
	    public static boolean isValid(String input) {
	    	return (input.equals(IN.paramType) || input.equals(INOUT.paramType) || input.equals(OUT.paramType));
	    }
	}
	
	/**
	 * Orders null before any string and otherwise uses natural String order; it sorts the
	 * parameter direction suggestions.
	 */
	private static class ParamTypeComparator implements Comparator<String> {
	    @Override
	    public int compare(String o1, String o2) {
	        if(o1 == null && o2 == null){
	            return 0;
	        }
	        if(o1 == null && o2 != null){
	            return -1;
	        }
	        if(o1 != null && o2 == null) {
	            return 1;
	        }
	        return o1.compareTo(o2);

	    }
	}
 
	public static final Comparator<String> paramTypeComparator = new ParamTypeComparator();
	
	private List<TableViewBean> parameterList;
	private List<TableViewBean> declarationList;

	/**
	 * One row of the parameter or declaration table. BeanAdapter finds these getters by the
	 * table's column names. The Category annotations tell ColumnRowEditor which text input gets
	 * which suggestion popup and which checkbox is which.
	 */
	public class TableViewBean {
		
		public static final String COLUMN_TYPE_CATEGORY = "column_type_category";
		
		public static final String PARAMETER_TYPE_CATEGORY = "parameter_type_category";
		
		public static final String ALLOW_NULLS_CATEGORY = "allow_nulls_category";
		
		public static final String WITH_DEFAULT_CATEGORY = "default_category";
		
		private String name = "";
		private ColumnType columnType = null;
		private String parameterType = null;
		private boolean allowNulls = false;
		private boolean withDefault = false;
		
		public TableViewBean() {
			super();
		}
		
		public TableViewBean(String name) {
			this();
			setColumnName(name);
		}
		
		/**
		 * The image column is display-only: the getter loads the same icon on each call and the
		 * setter ignores writes.
		 */
		public Image getActive() {
			return AppUtil.loadImage("winpos-14.png");
		}
		
		public void setActive(Image active) {
		}
		
		public String getColumnName() {
			return name;
		}
		public void setColumnName(String name) {
			this.name = name;
		}

		public ColumnType getType() {
			return columnType;
		}
		
		@Category(value="column_type_category")
		public String getColumnType() {
			return ((columnType == null) ? "" : columnType.toString());
		}
		
		/**
		 * Decodes the typed text against the current instance. On a format error a warning is
		 * shown and columnType keeps its previous value, so getColumnType still returns the old
		 * text, or empty if none was set.
		 */
		public void setColumnType(String type) {
			try {
				columnType = ColumnType.decode(type, instObj);
			} catch(DataTypeFormatException e) {
				DialogUtil.showSimpleAlert(MessageType.WARNING, e.getMessage(), getWindow());
			}
		}

		@Category(value="parameter_type_category")
		public String getParameterType() {
			return ((parameterType == null) ? "" : parameterType.toString());
		}
		
		public void setParameterType(String type) {
			parameterType = type;
		}

		@Category(value="allow_nulls_category")
		public boolean getAllowNulls() {
			return allowNulls;
		}
		
		public void setAllowNulls(boolean allow) {
			allowNulls = allow;
		}
		@Category(value="default_category")
		public boolean getWithDefault() {
			return withDefault;
		}
		
		public void setWithDefault(boolean withDefault) {
			this.withDefault = withDefault;
		}
	}
	
	/**
	 * Reports as disabled the item at the last index of the list beanList currently refers to,
	 * which is the trailing blank row. An item not in the list gives -1, which counts only when
	 * the list is empty.
	 */
	public class RowDisableFilter implements Filter<Object> {
		public boolean include(Object item) {
			int index = beanList.indexOf((TableViewBean) item);
			return (index >= (beanList.getLength() - 1));
		}
	}
	
	/**
	 * One editor per table. Each column gets an editor chosen by the return type of the
	 * TableViewBean getter matching the column's name.
	 */
	public class ColumnRowEditor extends TableViewRowEditor implements ButtonStateListener, SuggestionPopupCloseListener {
        private KeyListener keyListener = new KeyListener();
		private KeyListener pKeyListener = new KeyListener();
		private TextContentListener tcListener = new TextContentListener();
		private TextContentListener pmListener = new TextContentListener();
		private MouseButtonListener mouseListener = new MouseButtonListener();
		private MouseButtonListener pMouseListener = new MouseButtonListener();
		private SuggestionPopup dataTypePopup = new SuggestionPopup();
		private SuggestionPopup paramTypePopup = new SuggestionPopup();
		private List<ColumnType> dataTypeSuggestions = new ArrayList<>();
		private List<String> paramTypeSuggestions = new ArrayList<>();
		private Checkbox allowNullsCheck;
		private Checkbox defaultCheck;
		private TextInput columnTypeInput;
		private TextInput paramTypeInput;
		
		public ColumnRowEditor(TableView tableView) {
			dataTypeSuggestions.setComparator(ColumnType.COMPARATOR);
			paramTypeSuggestions.setComparator(paramTypeComparator);
			
			TableView.ColumnSequence columns = tableView.getColumns();
			
			for (TableView.Column column : columns) {
				String columnName = column.getName();
				
				Component comp = null;
				// The column name must match a TableViewBean property name, because its getter's
				// return type picks the editor.
				Method method = BeanAdapter.getGetterMethod(TableViewBean.class, columnName);
				Type returnType = method.getGenericReturnType();
				
				if (returnType.equals(String.class)) {
					// Provide a TextInput to edit the string column
					TextInput editorTextInput = new TextInput();
					editorTextInput.setTextKey(columnName);
					Category category = method.getAnnotation(Category.class);
					if (category != null) {
						// Only the input for a Category-tagged getter becomes columnTypeInput or
						// paramTypeInput. If several columns carry the same category, the last one
						// wins.
						if (category.value().equals(TableViewBean.COLUMN_TYPE_CATEGORY)) { 
							// Attach data type listeners
							columnTypeInput = editorTextInput;
							editorTextInput.getTextInputContentListeners().add(tcListener);
							editorTextInput.getComponentMouseButtonListeners().add(mouseListener);
							editorTextInput.getComponentKeyListeners().add(keyListener);
						} else if (category.value().equals(TableViewBean.PARAMETER_TYPE_CATEGORY)) {
							// Attach parameter type listeners
							paramTypeInput = editorTextInput;
							editorTextInput.getTextInputContentListeners().add(pmListener);
							editorTextInput.getComponentMouseButtonListeners().add(pMouseListener);
							editorTextInput.getComponentKeyListeners().add(pKeyListener);						
						}
					}
					comp = editorTextInput;
				} else if (returnType.equals(boolean.class)) {
					// Provide a Checkbox to edit the boolean column
					BoxPane bp = new BoxPane();
					Checkbox checkbox = new Checkbox();
					checkbox.setSelectedKey(columnName);
					// Checkboxes report state changes to this editor, whose stateChanged does
					// nothing. The value reaches the bean through the selected key binding.
					checkbox.getButtonStateListeners().add(this);

					bp.add(checkbox);
					bp.getStyles().put("padding", 3);
					bp.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
					bp.getStyles().put("horizontalAlignment", HorizontalAlignment.CENTER);
					Category category = method.getAnnotation(Category.class);
					if (category != null) {
						if (category.value().equals(TableViewBean.ALLOW_NULLS_CATEGORY)) { 
							allowNullsCheck = checkbox;
						} else if (category.value().equals(TableViewBean.WITH_DEFAULT_CATEGORY)) {
							defaultCheck = checkbox;
						}
					}

					comp = bp;
				} else if (returnType.equals(Image.class)) {
					// The column is displayed disabled, so use a disabled
					// image view as its editor
					ImageView imageView = new ImageView();
					imageView.setImageKey(columnName);
					imageView.setEnabled(false); // disable the cell editor
					comp = imageView;
				} else {
					Logging.Debug("column '%1$s' has type %2$s -> don't know what to do",
									columnName, returnType);
				}

				if (comp != null) {
					// A column whose type matched no case gets no cell editor.
					getCellEditors().put(columnName, comp);
				}
			}
		}

		@Override
		public void beginEdit(TableView tableView, int rowIndex, int columnIndex) {
			super.beginEdit(tableView, rowIndex, columnIndex);
			
			Logging.Debug("beginEdit: tableView=%1$s, row=%2$d, column=%3$d",
					tableView, rowIndex, columnIndex);
			
			TableViewBean paramBean;
			if(tableView.equals(procParamsView)) {
				paramBean = parameterList.get(rowIndex);
			} else {
				paramBean = declarationList.get(rowIndex);
			}
			
			// Re-enables the allow-nulls checkbox on every edit, in either table.
			allowNullsCheck.setEnabled(true);		
		}

		/**
		 * Lists the default ColumnType of each DataType whose text starts with the lowercase typed
		 * prefix. If the input is empty or nothing matches, every type is listed instead of an
		 * empty list. The list's comparator keeps the entries sorted.
		 */
		private void showDataTypeSuggestions() {
			dataTypeSuggestions.clear();
			String value = columnTypeInput.getText().trim().toLowerCase();
			if(!value.isEmpty()) {
				for (DataType t : DataType.values()) {
					ColumnType colType = ColumnType.getDefault(t);
					String name = colType.toString().toLowerCase();
					if(name.startsWith(value)) {
						dataTypeSuggestions.add(colType);
					}
				}
			}
			if(dataTypeSuggestions.getLength() == 0) {
				for (DataType t : DataType.values()) {
					dataTypeSuggestions.add(ColumnType.getDefault(t));
				}
			}
			dataTypePopup.setSuggestionData(dataTypeSuggestions);
			dataTypePopup.open(columnTypeInput, this);
		}
		
		/**
		 * Uses the same prefix rule: "i" offers in and inout, "o" offers out, and any other text
		 * offers all three.
		 */
		private void showParamTypeSuggestions() {
			paramTypeSuggestions.clear();
			String value = paramTypeInput.getText().trim().toLowerCase();
			if(!value.isEmpty()) {
				for (ParamTypeEnum pt : ParamTypeEnum.values()) {
					String type = pt.getParamType();
					if(type.startsWith(value)) {
						paramTypeSuggestions.add(pt.getParamType());
					}
				}
			}
			if(paramTypeSuggestions.getLength() == 0) {
				for (ParamTypeEnum pt : ParamTypeEnum.values()) {
					paramTypeSuggestions.add(pt.getParamType());
				}
			}
			paramTypePopup.setSuggestionData(paramTypeSuggestions);
			paramTypePopup.open(paramTypeInput, this);
		}

		@Override
		public void stateChanged(Button button, Button.State previousState) {
		}

		@Override
		public void suggestionPopupClosed(SuggestionPopup suggestionPopup) {
			// Only a popup closed with a positive result changes the input; the popup instance
			// decides which input is filled.
			if (suggestionPopup.getResult()) {
				if (suggestionPopup.equals(dataTypePopup)) {
					ColumnType colType = (ColumnType) suggestionPopup.getSelectedSuggestion();
					if (colType != null) {
						String suggestedValue = colType.toString();
						columnTypeInput.setText(suggestedValue);
						// Select the text between the parentheses, if any
						int spot = suggestedValue.indexOf(LEFT_PAREN);
						if(spot > 0) {
							++spot;
							int spotEnd = suggestedValue.indexOf(RIGHT_PAREN);
							columnTypeInput.setSelection(spot, spotEnd-spot);
						}
					}
				} else if(suggestionPopup.equals(paramTypePopup)) {
					String paramType = (String)  suggestionPopup.getSelectedSuggestion();
					if (paramType != null) {
						String suggestedValue = paramType.toString();
						paramTypeInput.setText(suggestedValue);
					}			
				}
			}
		}
		
		/**
		 * Down arrow opens the matching popup when it is closed and moves focus into it. Returning
		 * true consumes the key; other keys, and Down while the popup is open, pass through.
		 */
		public class KeyListener extends ComponentKeyListener.Adapter {
			@Override
			public boolean keyPressed(Component component, int keyCode, Keyboard.KeyLocation keyLocation) {
				TextInput ti = null;
				if(component instanceof TextInput)
					ti = (TextInput) component;
				if(keyCode == Keyboard.KeyCode.DOWN) {
					if(ti.equals(columnTypeInput)) {
						if(!dataTypePopup.isOpen()) {
							showDataTypeSuggestions();
							dataTypePopup.requestFocus();
							return true;
						}
					} else if(ti.equals(paramTypeInput)) {
						if(!paramTypePopup.isOpen()) {
							showParamTypeSuggestions();
							paramTypePopup.requestFocus();
							return true;
						}
					}
				}
				return false;
			}
		}
		
		/**
		 * While the row editor is open, each insertion into or removal from a type input refilters
		 * and reopens its popup, so the suggestions follow the typed prefix.
		 */
		public class TextContentListener extends TextInputContentListener.Adapter {
			@Override
			public void textInserted(TextInput textInput, int index, int count) {
				if (isOpen()) {
					if (textInput.equals(columnTypeInput)) {
						showDataTypeSuggestions();
					} else if(textInput.equals(paramTypeInput)) {
						showParamTypeSuggestions();
					}
				}
			}

			@Override
			public void textRemoved(TextInput textInput, int index, int count) {
				if (isOpen()) {
					if (textInput.equals(columnTypeInput)) {
						showDataTypeSuggestions();
					} else if(textInput.equals(paramTypeInput)) {
						showParamTypeSuggestions();
					}
				}
			}
		}
		
		/**
		 * A click in either type input while the row editor is open shows its suggestions; the
		 * click is never consumed.
		 */
		public class MouseButtonListener extends ComponentMouseButtonListener.Adapter {
			@Override
			public boolean mouseClick(Component comp, Mouse.Button button,
					int x, int y, int count) {
				TextInput ti = null;
				if(comp instanceof TextInput)
					ti = (TextInput) comp;
				if (isOpen()) {
					if(ti.equals(columnTypeInput))
						showDataTypeSuggestions();
					if(ti.equals(paramTypeInput))
						showParamTypeSuggestions();
				}
				return false;
			}
		}
	}

	/**
	 * Prepares the right-click menu for either table. It points beanList at that table's list and
	 * records the target row in the menu's TABLE_ROW attribute, where the actions read it. It then
	 * adds the table's own section.
	 */
	private class ContextMenuHandler extends MenuHandler.Adapter {
		@Override
	    public boolean configureContextMenu(Component comp,
	        Menu menu, int x, int y) {
			TableView tableView = (TableView) comp;
			if(tableView.equals(procParamsView))
				beanList = parameterList;
			else
				beanList = declarationList;
			int row = tableView.getRowAt(y);
	        // A click below the rows targets the last, blank row.
	        if (row == -1) {
	        	row = beanList.getLength() - 1;
	        }
	        Sequence<?> selectedRows = tableView.getSelectedRows();
	        int len = selectedRows.getLength();
	        // With exactly one row selected, the selection moves to the clicked row. A multi-row
	        // selection is kept so the actions can work on all of it.
	        if (len == 1) {
	        	tableView.setSelectedIndex(row);
	        }
	        menu.setAttribute(MenuAttribute.TABLE_ROW, Integer.valueOf(row));
	        
	        Menu.SectionSequence sections = menu.getSections();
	        if(tableView.equals(procParamsView)) {
				sections.add(section1);
				Menu.Item insertItem = section1.get(0);
				Menu.Item deleteItem = section1.get(1);
				
				// Enable/disable appropriate entries
				switch(parameterList.getLength() - row) {
				case 0:
					// Can't insert or delete at the last row
					insertItem.getAction().setEnabled(false);
					deleteItem.getAction().setEnabled(false);
					break;
				case 1:
					// Can't delete the last row
					insertItem.getAction().setEnabled(true);
					deleteItem.getAction().setEnabled(false);
					break;
				default:
					// All options are available
					insertItem.getAction().setEnabled(true);
					deleteItem.getAction().setEnabled(true);
					break;
				}
			} else {
				sections.add(section2);
				
				Menu.Item insertItem = section2.get(0);
				Menu.Item deleteItem = section2.get(1);

				// Enable/disable appropriate entries
				switch(declarationList.getLength() - row) {
				case 0:
					// Can't insert or delete at the last row
					insertItem.getAction().setEnabled(false);
					deleteItem.getAction().setEnabled(false);
					break;
				case 1:
					// Can't delete the last row
					insertItem.getAction().setEnabled(true);
					deleteItem.getAction().setEnabled(false);
					break;
				default:
					// All options are available
					insertItem.getAction().setEnabled(true);
					deleteItem.getAction().setEnabled(true);
					break;
				}
			}
	        return false;
	    }
	}
	
	private ContextMenuHandler menuHandler = new ContextMenuHandler();

	public enum ActionEnum {
		// Parameters menu
		INSERT_PARAMETER,
		DELETE_PARAMETER
	}
	
	public enum DeclarationEnum {
		// Declarations menu
		INSERT_VARIABLE,
		DELETE_VARIABLE
	}
 
	// Helper method
	private void insertColumn(TableView tableView, List<TableViewBean> beanList, int row, int num, String fmt) {
		// Clear all selection first; otherwise, selection indices may not be
		// valid and will cause an IndexOutOfBoundsException
		tableView.setSelectedIndex(-1);
		for (int i = 0; i < num; i++) {
			TableViewBean col;
			if (fmt == null)
				col = new TableViewBean();
			else
				col = new TableViewBean(String.format(fmt, columnSequence++ ));
			beanList.insert(col, row + i);
			if (fmt != null) // Don't select newly inserted empty row
				tableView.addSelectedIndex(row + i);
		}
	}

	/**
	 * Keeps at least one row: a list of length 1 is left unchanged.
	 */
	private void deleteColumn(List<TableViewBean> beanList, int row) {
		if (beanList.getLength() > 1)
			beanList.remove(row, 1);
	}

	public class NewProcedureParamAction extends Action {
		private ActionEnum specificAction;
		public NewProcedureParamAction(ActionEnum specific) {
			super();
			specificAction = specific;
		}
		@Override
		public void perform(Component source) {
			Menu.Item item = (Menu.Item) source;
			Menu menu = (Menu) item.getParent();
			int row = ((Integer) menu.getAttribute(MenuAttribute.TABLE_ROW))
					.intValue();
			// numRows counts only the real rows, leaving out the trailing blank one.
			int numRows = (parameterList.getLength() - 1);
			int first = -1;
			int num = -1;
			first = procParamsView.getFirstSelectedIndex();
			Sequence<?> selectedRows = procParamsView.getSelectedRows();
			num = selectedRows.getLength();
			// When the menu was opened on a real row and the selection starts on a real row, the
			// action starts at the first selected row instead of the clicked one.
			if(row < numRows && first >= 0 && first < numRows)
				row = first;
			if(num <= 0)
				num = 1;
			try {
				switch (specificAction) {
				case INSERT_PARAMETER:
					insertColumn(procParamsView, parameterList, row, num, "param%1$d");
					break;
				case DELETE_PARAMETER:
					if(num == 1) {
						deleteColumn(parameterList, row);
					} else {
						// Walks backward over the real rows, so each removal leaves the indices
						// still to be checked in place. The blank last row is never visited.
						for(int i=numRows-1; i >= 0; --i) {
							if(procParamsView.isRowSelected(i)) {
								deleteColumn(parameterList, i);
							}
						}
					}
					break;
				}
			} catch(Exception e) {
				// Any exception from the list or table is shown in an error dialog instead of
				// propagating out of the menu action.
				reportError(e.getMessage());
			}
		}
	}
	
	void reportError(String errMsg) {
		new MessageDialog(getWindow(), MessageType.ERROR, errMsg, null, null);
	}
	
	/**
	 * Mirrors NewProcedureParamAction for the declarations table, naming inserted rows col%1$d
	 * from the same shared counter.
	 */
	public class NewProcedureDeclarationAction extends Action {
		private DeclarationEnum specificAction;
		public NewProcedureDeclarationAction(DeclarationEnum specific) {
			super();
			specificAction = specific;
		}
		@Override
		public void perform(Component source) {
			Menu.Item item = (Menu.Item) source;
			Menu menu = (Menu) item.getParent();
			int row = ((Integer) menu.getAttribute(MenuAttribute.TABLE_ROW))
					.intValue();
			int numRows = (declarationList.getLength() - 1);
			int first = -1;
			int num = -1;
			first = declarationsView.getFirstSelectedIndex();
			Sequence<?> selectedRows = declarationsView.getSelectedRows();
			num = selectedRows.getLength();
			if(row < numRows && first >= 0 && first < numRows)
				row = first;
			if(num <= 0)
				num = 1;
			try {
				switch (specificAction) {
				case INSERT_VARIABLE:
					insertColumn(declarationsView, declarationList, row, num, "col%1$d");
					break;
				case DELETE_VARIABLE:
					if(num == 1) {
						deleteColumn(declarationList, row);
					} else {
						for(int i=numRows-1; i >= 0; --i) {
							if(declarationsView.isRowSelected(i)) {
								deleteColumn(declarationList, i);
							}
						}
					}
					break;
				}
			} catch(Exception e) {
				reportError(e.getMessage());
			}
		}
	}

	/**
	 * Collects the page link buttons and installs the page change check. It then seeds each table
	 * with one blank row and attaches table data, row filters, context menus and row editors. It
	 * must run after the BXML fields and dialog references are set.
	 */
	private void init() {
		linkButtonList = new ArrayList<LinkButton>();
		
		// previewSelectedIndexChange looks up this list by page index.
		for(Component c : pageListPane) {
			if(c instanceof LinkButton)
				linkButtonList.add((LinkButton)c);
		}
		
		cardPages.getCardPaneListeners().add(new CardPaneListener.Adapter() {
			int index = 0;
			@Override
			public Vote previewSelectedIndexChange(CardPane cardPane, int selectedIndex) {
				// Enforcing disciplined progression through the dialog
				index = minDataFilledIn();
				
				if (index >= IndexEnum.GENERAL.getIndex())
					localLinkButton = linkButtonList.get(index);
				else
					localLinkButton = linkButtonList.get(IndexEnum.GENERAL.getIndex());
				
				if(index > IndexEnum.GENERAL.getIndex()) {
					return Vote.DENY;
				} else {
					if(selectedIndex == IndexEnum.PARAMETERS.getIndex()) {
						beanList = parameterList;
						tableView = procParamsView;
						okButton.setVisible(false);
						cancelButton.setVisible(false);
					} else if(selectedIndex == IndexEnum.DECLARATIONS.getIndex()) {
						beanList = declarationList;
						tableView = declarationsView;
						okButton.setVisible(false);
						cancelButton.setVisible(false);
					} else {
						okButton.setVisible(true);
						cancelButton.setVisible(true);
						// A length above 1 means at least one real row besides the blank last one.
						// Example: one nullable row named x, direction in, type text INTEGER. The
						// loop gives "(in x INTEGER NULL , "; removing the last comma and closing
						// gives "(in x INTEGER NULL  ) ".
						if(parameterList.getLength() > 1) {
							String nullClause = null;
							String defaultClause = null;
							if(parameters.length() > 0)
								parameters.delete(0, parameters.length());
							parameters.append(LEFT_PAREN);
							int i=0;
							for(TableViewBean p : parameterList) {
								if(++i >= parameterList.getLength())
									break; // Skip last row, which is always blank
								// Nullable rows get NULL with an empty default clause; other rows
								// get NOT NULL plus WITH DEFAULT or NOT DEFAULT.
								if(p.getAllowNulls()) {
									nullClause = NULL;
									defaultClause = "";
								} else {
									nullClause = NOT_NULL;
									if(p.getWithDefault())
										defaultClause = WITH_DEFAULT;
									else
										defaultClause = NOT_DEFAULT;
								}
								parameters.append(p.getParameterType()).append(SPACE).append(p.getColumnName()).append(SPACE).append(p.getColumnType()).append(SPACE).append(nullClause).append(SPACE).append(defaultClause);
								// Every real row passes this test, so the last real row also gets
								// a trailing comma, which the delete after the loop removes.
								if(i < parameterList.getLength())
									parameters.append(COMMA).append(SPACE);
							}
							parameters.delete(parameters.lastIndexOf(COMMA), parameters.lastIndexOf(COMMA)+1);
							parameters.append(RIGHT_PAREN).append(SPACE);
							assembleQuery();
				        }
						if(declarationList.getLength() > 1) {
							String nullClause = null;
							String defaultClause = null;
							if(declarations.length() > 0)
								declarations.delete(0, declarations.length());
							declarations.append(DECLARE);
							int i=0;
							for(TableViewBean d : declarationList) {
								if(++i >= declarationList.getLength())
									break; // Skip last row, which is always blank
								if (d.getAllowNulls()) {
									nullClause = NULL;
									defaultClause = "";
								} else {
									nullClause = NOT_NULL;
									if(d.getWithDefault())
										defaultClause = WITH_DEFAULT;
									else
										defaultClause = NOT_DEFAULT;
								}
								// Each variable becomes name, type and clauses ending in "; ", all
								// following one DECLARE keyword.
								declarations.append(d.getColumnName()).append(SPACE).append(d.getColumnType()).append(SPACE).append(nullClause).append(SPACE).append(defaultClause).append(SEMICOLON);
							}
							assembleQuery();
						}
						// Runs even when both tables hold only the blank row, so the statement
						// still picks up the current name and body.
						assembleQuery();
					}
					return Vote.APPROVE;
				}
			}
		});
		
		// OK starts disabled until checkOKButton sees a name and normalized query text.
		okButton.setEnabled(false);
		parameterList = new ArrayList<TableViewBean>();
		declarationList = new ArrayList<TableViewBean>();
		// The initial text is "CREATE PROCEDURE " plus the name plus " AS BEGIN  END", the same
		// base that assembleQuery builds.
		query = new StringBuilder(CREATEPROC);
		query.append(procedureName.getText()).append(ASBEGIN).append(END);
		
		procedureName.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
			@Override
			public void textChanged(TextInput textInput) {
				// Update the DDL display with the latest procedure name
				if(textInput.getText().length() > 0)
					assembleQuery();
				checkOKButton();
			}
		});
		
		new SyntaxColorizer(queryInput);
		
		queryInput.setText("");
		
		// Every character inserted into or removed from the body rebuilds the statement and the OK
		// state.
		queryInput.getTextPaneCharacterListeners().add(new TextPaneCharacterListener.Adapter() {
			@Override
			public void charactersInserted(TextPane textPane, int index, int count) {
				verifyQueryText();
			}

			@Override
			public void charactersRemoved(TextPane textPane, int index, int count) {
				verifyQueryText();
			}
		});
		
		procParamsView.setSelectMode(TableView.SelectMode.MULTI);
		declarationsView.setSelectMode(TableView.SelectMode.MULTI);
		
		for(Menu.Item item1 : section1) {
			// Each menu item's automation ID must equal an ActionEnum or DeclarationEnum constant
			// name, since valueOf throws for any other text.
			item1.setAction(new NewProcedureParamAction(ActionEnum.valueOf(item1.getAutomationID())));
		}
		for(Menu.Item item2 : section2) {
			item2.setAction(new NewProcedureDeclarationAction(DeclarationEnum.valueOf(item2.getAutomationID())));
		}
		
		// Each table starts with one blank row. The row loops, the context menu and the
		// disabled-row filter all treat the last row as this placeholder.
		insertColumn(procParamsView, parameterList, 0, 1, null);
		insertColumn(declarationsView, declarationList, 0, 1, null);
		
		procParamsView.setTableData(parameterList);
		declarationsView.setTableData(declarationList);
		
		procParamsView.setDisabledRowFilter(new RowDisableFilter());
		declarationsView.setDisabledRowFilter(new RowDisableFilter());
		
		procParamsView.setMenuHandler(menuHandler);
		declarationsView.setMenuHandler(menuHandler);
		
		procParamsView.setRowEditor(new ColumnRowEditor(procParamsView));
		declarationsView.setRowEditor(new ColumnRowEditor(declarationsView));
	}
	
	/**
	 * Passes the statement text through unchanged as the query to run.
	 */
	private static class DatabaseProcedureQueryHandler extends QueryHandler {
        @Override
        public String getQuery(Object queryString) {
            return (String) queryString;
        }
    }
	
	private String getQueryInputText() {
        return CharUtil.normalizeWhitespace(queryInput.getText());
    }
	
	/**
     * Rebuild the procedure statement from the current query text and
     * update the OK button state.
     */
	private void verifyQueryText() {
        // Rebuilds the statement only when the normalized text is non-null; the OK state is
        // rechecked either way.
        String queryInput = getQueryInputText();
        if (queryInput != null) {
        	assembleQuery();
        }
        checkOKButton();
    }

	@Override
	protected boolean verifyFields() {
		// Verify the procedure name
		ProcedureObject.validateProcedureName(instObj, procedureName.getText());
		return true;
	}

	@Override
	protected GenericDialog.ActionResult performAction() {
		// Create the new procedure
		new DatabaseProcedureQueryHandler().run(instObj, query.toString(), dbObj.getRealName(), false);
		return ActionResult.CLOSE;
	}
	
	/**
	 * Scans the real rows of both tables, parameters first. On the first problem it reports the
	 * 1-based row number and returns that table's page index; -1 means everything is present.
	 * Parameters need a name, a valid direction and a type; variables need a name and a type.
	 */
	private int minDataFilledIn(){
		int i=0;
		for(TableViewBean p : parameterList) {
			// ++i equals the length at the blank last row, which is skipped; a list holding only
			// the blank row is skipped entirely.
			if(++i == parameterList.getLength())
				break;
			if(p.getColumnName().isEmpty()) {
				reportError(Intl.formatString("databaseProceduresDialog.noParamNameError", i));
				return IndexEnum.PARAMETERS.getIndex();
			} else {
				String paramType = p.getParameterType();
				if(!ParamTypeEnum.isValid(paramType)) {
					reportError(Intl.formatString("databaseProceduresDialog.noParamTypeError", i));
					return IndexEnum.PARAMETERS.getIndex();
				} else {
					if(p.getColumnType().isEmpty()) {
						reportError(Intl.formatString("databaseProceduresDialog.noParamDataTypeError", i));
						return IndexEnum.PARAMETERS.getIndex();
					}
				}
			}
		}
		i=0;
		for(TableViewBean d : declarationList) {
			if(++i == declarationList.getLength())
				break;
			if(d.getColumnName().isEmpty()) {
				reportError(Intl.formatString("databaseProceduresDialog.noVariableNameError", i));
				return IndexEnum.DECLARATIONS.getIndex();
			} else if(d.getColumnType().isEmpty()) {
					reportError(Intl.formatString("databaseProceduresDialog.noVariableDataTypeError", i));
					return IndexEnum.DECLARATIONS.getIndex();
			}
		}
		
		return IndexEnum.INVALID.getIndex();
	}
	
	private void checkOKButton(){
		// OK is enabled only for a non-empty name and non-null normalized body text.
		if((procedureName.getText().length() > 0) && (getQueryInputText() != null)) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Rebuilds the statement from scratch. Example with name p: the base is "CREATE PROCEDURE p AS
	 * BEGIN  END", and the parameter clause goes at offset 17 + 1 + 1 = 19, just after "p ".
	 */
	private void assembleQuery(){
		String queryText = queryInput.getText();
		int index1=0, index2=0, len=0;
		query.delete(0, query.length());
		query.append(CREATEPROC).append(procedureName.getText()).append(ASBEGIN).append(END);
		if(parameterList.getLength() > 1) {
			len = CREATEPROC.length() + procedureName.getText().length()+1;
			query.replace(len, len, parameters.toString());
		}
		if(declarationList.getLength() > 1) {
			// The position of ASBEGIN plus the length of AS plus 1 lands on the B of BEGIN, so
			// declarations go between "AS " and "BEGIN".
			index1 = query.lastIndexOf(ASBEGIN) + AS.length()+1;
			query.replace(index1, index1, declarations.toString());
			if(queryText.length() > 0) {
				// The body replaces the text between the end of the first " BEGIN " and the last "
				// END", leaving " END" in place.
				index1 = query.indexOf(BEGIN) + BEGIN.length();
				index2 = query.lastIndexOf(END);
				query.replace(index1, index2, queryText);
			}
		} else {
			if(queryText.length() > 0) {
				// Without declarations, the body goes right after "AS BEGIN " and before the last
				// " END".
				index1 = query.indexOf(ASBEGIN) + ASBEGIN.length();
				index2 = query.lastIndexOf(END);
				query.replace(index1, index2, queryText);
			}
		}
	}
	
	@Override
    protected void actionCompleted() {
		// Reloads dbInfo's procedure list, passing true, after the statement has run.
		dbInfo.loadProcedures(true);
    }
	
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		// All three pages share one help topic; any other page index throws.
		switch (info.getPageIndex()) {
			case  GENERAL_PAGE_INDEX: return HelpTopic.PROCEDURE_DIALOG;
			case  PARAMETERS_PAGE_INDEX: return HelpTopic.PROCEDURE_DIALOG;
			case  DECLARED_VARIABLES_PAGE_INDEX: return HelpTopic.PROCEDURE_DIALOG;
			default: throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Sets dbInfo, dbObj and instObj before init, since TableViewBean.setColumnType decodes
	 * against instObj and performAction uses dbObj. The dialog opens only after init.
	 */
	public DatabaseProceduresDialog(DatabaseInfo dbInfo) {
		super(dbInfo, "dialogs/database_procedures", "%databaseProceduresDialog.databaseProceduresTitle", 640, 480);
		this.dbInfo = dbInfo;
		this.dbObj = dbInfo.obj;
		instObj = dbInfo.ii.getInstanceObject();
		init();
		open();
	}
	
	/**
	 * Only loads the layout; it runs neither init nor open, so the lists, query and instance
	 * fields stay null.
	 */
	public DatabaseProceduresDialog() {
		super("dialogs/database_procedures", "%databaseProceduresDialog.databaseProceduresTitle");
	}
}
