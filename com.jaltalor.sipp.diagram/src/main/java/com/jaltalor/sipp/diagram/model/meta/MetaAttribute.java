/*
 * Describes one configurable parameter of a filter type and turns it into an Eclipse
 * property-sheet descriptor. The constructors fix the label data, type, array length and an
 * optional JavaScript constraint. getDescriptor then builds one of three descriptors: read-only,
 * plain text, or text with an option menu. Each editable descriptor's validator calls validate
 * with the owning Filter. validate first runs the constraint script in a fresh JavaScript engine;
 * unless the script decides the result, it checks for empty values, comma-separated arrays of
 * exactly length elements, and numeric literals of the declared type. The static helpers build
 * other kinds of descriptors and map combo indexes to option strings.
 */
package com.jaltalor.sipp.diagram.model.meta;

import com.jaltalor.sipp.diagram.model.Filter;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class MetaAttribute extends Meta {

    /** Category constants */
    public final static String GROUP_NONE = null;
    public final static String GROUP_BASICS = "Basics";
    public final static String GROUP_STANDARD = "General parameters";
    public final static String GROUP_SPECIFIC = "Filter parameters";
    public final static String GROUP_INPUT = "Input informations";

    private String id;
    private String name;
    private String description;
    private String defValue;
    private String[] defValueOptions;
    private String type;
    private boolean pointer;
    private boolean generate;
    private int length;
    private String constraint;
    private String signature;
    private boolean editable;

    /**
     * Script template: %constraint is replaced by the attribute's constraint, and each assert
     * keeps only the first failing message in err. The trailing err is the value eval returns, so
     * an empty string means every assert held. For an array type, value becomes the split elements
     * while text keeps the raw string.
     */
    public final static String JS_CONSTRAINT = "" +
        "var err = '';\n" +
        "var text = value;\n" +
        "if (type == 'array')\n" +
        "\t\tvalue = value.split(',');\n" +
        "function assert(cond,message){if (!cond && err == '')err = message;};\n" +
        "%constraint\n" +
        "err\n\n";

    public MetaAttribute(String id, String name, String description, String value, String type, String length, String constraint) {
	this.id = val(id, "unknown");
	this.name = val(name, "unknown");
	this.description = val(description, "");
	this.defValue = val(value, "");
	this.type = val(type, "");
	// A leading asterisk marks the attribute as generated: type "*int" gives type "int" with
	// generate set, which lets an array value without commas pass validate.
	if (this.type.startsWith("*")) {
	    this.generate = true;
	    this.type = this.type.substring(1);
	}
	this.length = val(length, 0);
	this.constraint = val(constraint, "");
	// signature takes the raw type argument, so it still carries any leading asterisk.
	this.signature = val(type, "");
	this.editable = true;
    }

    /**
     * Unlike the short constructor, this one takes options, pointer and signature directly and
     * never inspects type for an asterisk.
     */
    public MetaAttribute(String id, String name, String description, String value, String[] options, String type, boolean pointer, boolean generate, int length, String constraint, String signature, boolean editable) {
	this.id = val(id, "unknown");
	this.name = val(name, "unknown");
	this.description = val(description, "");
	this.defValue = val(value, "");
	this.defValueOptions = options != null ? options : new String[0];
	this.type = val(type, "");
	this.generate = generate;
	this.pointer = pointer;
	this.length = length;
	this.constraint = val(constraint, "");
	this.signature = val(signature, "");
	this.editable = editable;
    }

    public IPropertyDescriptor getDescriptor(Filter filter) {
	// The label is the name followed by the signature with the name and semicolons removed. For
	// name gain and signature "int gain[3];" with length 3, this gives "gain [int [3]"; since "[3"
	// is already present, only the closing bracket is added, giving "gain [int [3]]".
	String pname = name + " [" + signature.replace(name, "").replace(";", "").trim();
	// the size is only appended when the signature does not already show it
	if (length > 0 && !pname.contains("[" + length))
	    pname += ", size:" + length;
	pname += "]";
	PropertyDescriptor desc;
	// The null check is needed because the short constructor leaves defValueOptions null. With
	// options, the text editor gains an arrow button that offers them, and the text still goes
	// through the same validator.
	if (editable && defValueOptions != null && defValueOptions.length > 0) {
	    desc = new TextPropertyDescriptor(id, pname) {

		@Override
		public CellEditor createPropertyEditor(Composite parent) {
		    CellEditor editor = new TextCellEditor(parent) {
		// COMBO
			Button button;

			@Override
			protected Control createControl(Composite parent) {
			     Composite c = new Composite(parent, SWT.NORMAL);
			     // Two columns with no margins: the stretched text field, then the arrow button.
			     GridLayout l = new GridLayout(2,false);
			     l.marginWidth = 0;
			     l.marginHeight = 0;
			     c.setLayout(l);

			     // The superclass builds its Text inside the composite, and the composite, not the
			     // Text, is returned as the editor control.
			     Text text = (Text) super.createControl(c);

			     GridData gd = new GridData();
			     gd.grabExcessHorizontalSpace = true;
			     gd.horizontalAlignment = SWT.FILL;
			     text.setLayoutData(gd);

			     Button button = new Button(c, SWT.RIGHT | SWT.ARROW);
			     button.addSelectionListener(new SelectionListener() {
				SelectionListener selected = new SelectionListener() {
				    public void widgetSelected(SelectionEvent e) {
					// Copies the chosen option into the text field, where it is then handled like
					// typed text.
					text.setText(((MenuItem)e.getSource()).getText());
					popupMenu.dispose();
				    }
				    public void widgetDefaultSelected(SelectionEvent e) {
				    }
				};

				Menu popupMenu = null;

				@Override
				public void widgetSelected(SelectionEvent e) {
				    // A new pop-up menu is built on every click from the current options. The item
				    // handler disposes it once an option is chosen.
				    // A menu dismissed without a choice is disposed here, at the next click.
				    if (popupMenu != null && !popupMenu.isDisposed())
					popupMenu.dispose();
				    // Display.getCurrent() is only non-null on the UI thread, which is where SWT
				    // delivers this selection event.
				    popupMenu = new Menu(Display.getCurrent().getActiveShell(), SWT.POP_UP);

				    for (String opt : defValueOptions) {
					MenuItem item = new MenuItem(popupMenu, SWT.NONE);
					item.setText(opt);

					item.addSelectionListener(selected);
				    }

				    popupMenu.setVisible(true);
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			     });
			     button.setLayoutData(new GridData());
			     return c;
			}
			@Override
			protected void focusLost() {
			    if (button != null && button.isFocusControl() == false)
				super.focusLost();
			}
		    };
		    // Reached when the sheet opens the editor, after setValidator below has stored the
		    // descriptor's validator, which is then handed on to the editor.
		    if (getValidator() != null)
			editor.setValidator(getValidator());

		    return editor;
		}
	    };
	    // Every branch puts the descriptor in the filter-parameter category with the attribute
	    // description as help text.
	    normal(desc, GROUP_SPECIFIC, description);
	    desc.setValidator(new ICellEditorValidator() {
		@Override
		public String isValid(Object value) {
		    // user is true here, so an empty entry typed in the sheet passes the built-in checks.
		    return validate(value, true, filter);
		}
	    });
	} else if (editable) {
	    desc = new TextPropertyDescriptor(id, pname);
	    normal(desc, GROUP_SPECIFIC, description);
	    desc.setValidator(new ICellEditorValidator() {
		@Override
		public String isValid(Object value) {
		    return validate(value, true, filter);
		}
	    });
	} else {
	    // A plain PropertyDescriptor creates no cell editor, so the value cannot be edited in the
	    // sheet.
	    desc = new PropertyDescriptor(id, pname);
	    normal(desc, GROUP_SPECIFIC, description);
	}
	return desc;
    }

    /**
     * Returns an error message, or null when accepted. Non-editable attributes are always
     * accepted. A non-empty string or null script result decides alone. Otherwise (an empty string
     * when every assert holds), and when the script throws, the built-in empty, array and literal
     * checks apply.
     */
    public String validate(Object value, boolean user, Filter filter) {
	if (!editable) return null;
	if (constraint != null && !constraint.isEmpty()) {
		// A new engine is created on each call, so no script state survives between validations;
		// value, type and filter are the only names bound.
		ScriptEngine js = new ScriptEngineManager().getEngineByName("javascript");

		Bindings bindings = js.getBindings(ScriptContext.ENGINE_SCOPE);
		bindings.put("value",value);
		bindings.put("type",type);
		bindings.put("filter",filter);

		try {
			Object result = js.eval( JS_CONSTRAINT.replace("%constraint", constraint));
			if (result instanceof String && !((String)result).isEmpty()) {
				return (String)result;
			} else if (null == result) {
				return null;
			}
		} catch (ScriptException e) {
			e.printStackTrace();
		}
	}
	if (!(value instanceof String) || ((String)value).trim().isEmpty()) {
		// Values typed by the user may be empty; only calls with user false demand a value.
		if (user) {
			return null;
		}

		if (!getName().equals("File")) { // an empty File attribute is only rejected below
			return "Empty Value";
		}
		if (filter.getAttribute("internal0").getValue().equals("auto")) {// internal0 holds the ddrAddr
			return "Cannot be Empty Value if the ddrAddr is 'auto'";
		}
	}

	// A File value that is null or not a string counts as empty.
	String text = value instanceof String ? ((String)value).trim() : "";
	// Array form, used when length is set and the text has a comma, or when length is 1. For
	// length 3, "1,2,3" splits into three elements and each numeric one is checked against type;
	// "1,,3" fails as an empty element and "1,2" fails the count. Leading and trailing commas are
	// caught first because split drops trailing empty strings.
	if (length > 0 && (text.contains(",") || length == 1)) {
		if (text.startsWith(",") || text.endsWith(","))
			return "Syntax Error";

		String[] splitted = text.split(",");
		if (splitted.length != length)
			return "Wrong number of elements (must be "+length+")";
		for (String element : splitted) {
			if (element.trim().isEmpty())
				return "Empty array element";
			// Elements that isNumber rejects skip the literal check and are accepted as they are.
			if (isNumber(element.trim())) {
				String checkLiteral = Meta.validateTypeLiteral(element.trim(), type);
				if (checkLiteral != null) {
					return "Array element: "+checkLiteral;
				}
			}
		}
	} else if (length > 0 && !text.contains(",")) {
		if (!isGenerate() ) {
			return "Must be " + length + " comma seperated elements";
		}
	} else if (isNumber(text.trim())){
		return Meta.validateTypeLiteral(text.trim(), type);
	}
	return null;
    }

    public String getId() {
	return id;
    }

    public String getName() {
	return name;
    }

    public String getDescription() {
	return description;
    }

    public String getValue() {
	return defValue;
    }

    public String getType() {
	return type;
    }

    public int getLength() {
	return length;
    }

    /**
     * Any positive length makes the attribute an array, length 1 included.
     */
    public boolean isArray() {
	if (length > 0) {
	    return true;
	}
	return false;
    }

    public boolean isPointer() {
	return pointer;
    }

    public boolean isGenerate() {
	return generate;
    }

    /**
     * Internal attributes are recognized only by the id prefix.
     */
    public boolean isInternal() {
	return id.startsWith("internal");
    }

    public String getConstraint() {
	return constraint;
    }

    public String getSignature() {
	return signature;
    }

    public boolean isEditable() {
	return editable;
    }

    /**
     * Returns the same descriptor it was given, so calls can be chained.
     */
    public static IPropertyDescriptor normal(PropertyDescriptor desc, String category, String description) {
	desc.setCategory(category);
	desc.setDescription(description);
	return desc;
    }

    /**
     * Read-only gives a plain PropertyDescriptor with no cell editor; otherwise the text editor
     * has no validator.
     */
    public static IPropertyDescriptor textDescriptor(String id, String label, boolean readonly, String category, String description) {
	PropertyDescriptor desc = null;
	if (readonly) {
	    desc = new PropertyDescriptor(id, label);
	} else {
	    desc = new TextPropertyDescriptor(id, label);
	}
	desc.setCategory(category);
	desc.setDescription(description);
	return desc;
    }

    public static IPropertyDescriptor identifierDescriptor(String id, String label, boolean readonly, String category, String description) {
	PropertyDescriptor desc = null;
	if (readonly) {
	    desc = new PropertyDescriptor(id, label);
	} else {
	    desc = new TextPropertyDescriptor(id, label);
	    desc.setValidator(
		new ICellEditorValidator() {
		    public String isValid(Object value) {
			// A non-string value is checked as the empty string.
			return Meta.validateSymbol(value instanceof String ? (String) value : "")  ? null : "Is not an identifier";
		    }
		}
	    );
	}
	desc.setCategory(category);
	desc.setDescription(description);
	return desc;
    }

    /**
     * With a ComboBoxPropertyDescriptor, the sheet edits an index into options, which comboIndex
     * and comboValue convert to and from the option text.
     */
    public static IPropertyDescriptor comboDescriptor(String id, String label, String[] options, boolean readonly, String category, String description) {
	PropertyDescriptor desc = null;
	if (readonly) {
	    desc = new PropertyDescriptor(id, label);
	    desc.setCategory(category);
	} else {
	    desc = new ComboBoxPropertyDescriptor(id, label, options);
	    desc.setCategory(category);
	}
	desc.setDescription(description);
	return desc;
    }

    /**
     * Returns the index of the first option equal to value, or 0 when value is null, no option
     * matches or options is null.
     */
    public static int comboIndex(String value, String[] options) {
	if (options != null) {
	    for (int i=0; i<options.length; i++)
		if (value != null && value.equals(options[i]))
		    return i;
	    return 0;
	}
	return 0;
    }

    /**
     * Inverse of comboIndex: an Integer index within bounds gives that option, and anything else
     * gives null.
     */
    public static String comboValue(Object value, String[] options) {
	if (value instanceof Integer && options != null) {
	    int index = ((Integer) value).intValue();
	    if (index >= 0 && index < options.length) {
		return options[index];
	    }
	}
	return null;
    }

    /**
     * Adds an inclusive range validator: for min 1 and max 10, "10" passes and "11" gets the range
     * message. "x" or null gets "Not a number", since Integer.parseInt throws
     * NumberFormatException for both. A null category leaves the descriptor's category unchanged.
     */
    public static TextPropertyDescriptor descriptor(TextPropertyDescriptor desc, final int min, final int max, String category) {
	desc.setValidator(
	    new ICellEditorValidator() {
		public String isValid(Object value) {
		    int intValue = -1;
		    try {
			intValue = Integer.parseInt((String) value);
		    } catch(NumberFormatException exc) {
			return "Not a number";
		    }
		    return intValue <= max && intValue >= min ? null : "Value must be in the range of " + min + ", " + max;
		}
	    }
	);
	if (category != null)
	    desc.setCategory(category);
	return desc;
    }

}
