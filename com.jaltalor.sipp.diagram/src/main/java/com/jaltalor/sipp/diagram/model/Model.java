/*
 * Holds a SIPP pipeline diagram: its filters plus pipeline-wide settings such as include headers,
 * the SHAVE range, the binary name, the makefile path and the Myriad target. read loads a diagram
 * from Java-serialised data limited to allowed classes, falling back to GraphML, while write
 * produces GraphML. Setters and add/remove fire property changes for listeners, and the property
 * methods map the settings to descriptors for the properties view. validate checks the settings
 * and then every filter, and getOrderedFilters returns the filters by source count.
 */
package com.jaltalor.sipp.diagram.model;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.Meta;
import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.model.serialisation.GraphMl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

@SuppressWarnings("deprecation")
public class Model extends PropertyElement {
	
	/**
	 * Event names used by add and remove; the filter goes in as the new value, with a null old
	 * value.
	 */
	public static final String ADDED= "FilterAdded";
	public static final String REMOVED= "FilterRemoved";

	private String includes= "";
	private String shaveFirst= "0";
	private String shaveLast = "7";
	private String binary = "mbinImgSipp";
	private String mkPath = "../build/sipp/";
	
	private Integer myriadTarget = 0;

	/**
	 * Set only while the confirmation dialog in checkMyriadTarget is open; a call arriving then
	 * shows no second dialog and changes nothing.
	 */
	private boolean messageBoxSwitch = false;

	private List<Filter> filters= new ArrayList<Filter>();
	
	private static final long serialVersionUID = 1L;
	
	private static final String MODEL_PACKAGE= "com.jaltalor.sipp.diagram.model.";
	
	/**
	 * Classes outside the model package that deserialisation accepts; isModelClass looks names up
	 * here.
	 */
	private static final Set<String> SERIAL_TYPES= new HashSet<String>(Arrays.asList(
			"java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
			"java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
			"java.lang.Boolean", "java.lang.Character", "java.lang.Enum",
			"java.util.ArrayList", "java.util.LinkedList", "java.util.HashMap",
			"java.util.LinkedHashMap", "java.util.HashSet", "java.util.LinkedHashSet",
			"java.util.Hashtable", "java.beans.PropertyChangeSupport"));
	
	public Model() {}
	
	private static boolean isModelClass(String name) {
		String type= name;
		// Array class names are unwrapped first: "[I" becomes "I", a one-letter primitive code,
		// and passes; "[[Ljava.lang.String;" becomes "java.lang.String" and is looked up.
		if (type.startsWith("[")) {
			while (type.startsWith("[")) {
				type= type.substring(1);
			}
			if (type.length() == 1) {
				return true;
			}
			if (type.startsWith("L") && type.endsWith(";")) {
				type= type.substring(1, type.length() - 1);
			}
		}
		// Any class under the model package passes, as do the listed library types.
		return type.startsWith(MODEL_PACKAGE) || SERIAL_TYPES.contains(type);
	}
	
	/**
	 * Tries Java deserialisation first. If that yields nothing, rewinds and parses GraphML. The
	 * stream is closed before returning, and a GraphML parse error is thrown as an
	 * IllegalArgumentException.
	 */
	public static Model read(InputStream in, MetaModel metamodel) {
		Model model= null;
		BufferedInputStream buffered= new BufferedInputStream(in);
		
		try {
			// The read limit is what is available right now; reset below can only be relied on if
			// deserialisation has not read past it.
			buffered.mark(buffered.available());
		} catch (IOException e) {}
		
		// Java-serialised form first, GraphML otherwise
		try {
			ObjectInputStream oin= new ObjectInputStream(buffered) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class named in the stream is checked before loading; a rejected one
					// throws InvalidClassException, which the catch below swallows, leaving model
					// null and sending the data to GraphML.
					if (!isModelClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in diagram file");
					}
					return super.resolveClass(desc);
				}
			};
			model= (Model)oin.readObject();
		} catch (IOException | ClassNotFoundException e) {}
		
		if (model == null) {
			try {
				// Rewinds to the mark so GraphML reads from the start of the data.
				buffered.reset();
			} catch (IOException e) {}
			
			model= new Model();
			try {
				GraphMl.read(buffered, model, metamodel);
			} catch (IllegalArgumentException e) {
				// A parse error is passed on, with the stream closed as on the other paths.
				try {
					buffered.close();
				} catch (IOException e2) {}
				throw e;
			}
		}
				
		try {
			buffered.close();
		} catch (IOException e) {}
		
		return model;
	}
	
	public void write(OutputStream out) {
		GraphMl.write(out, this);
	}
	
	public List<Filter> getFilters() {
		return filters;
	}
	
	/**
	 * Sorts a copy and leaves filters untouched. Filters with fewer sources come first, so each
	 * filter comes after all of its sources.
	 */
	public List<Filter> getOrderedFilters() {
		List<Filter> ordered= new ArrayList<Filter>();
		ordered.addAll(filters);
		// Counted once per filter, not at each comparison.
		final Map<Filter, Integer> sources = new HashMap<>();
		for (Filter filter : filters) {
			sources.put(filter, countSources(filter));
		}
		
		// Collections.sort is stable, so filters with equal source counts keep their order from
		// filters.
		Collections.sort(ordered, new Comparator<Filter>() {

			@Override
			public int compare(Filter o1, Filter o2) {
				// A filter with no sources counts 0 and sorts ahead of every filter that has one.
				return Integer.compare(sources.get(o1), sources.get(o2));
			}
			
		});
		
		return ordered;
	}
	
	/**
	 * Counts the filters of this model that feed the given one, directly or not.
	 */
	private int countSources(Filter filter) {
		int count = 0;
		for (Filter f : filters) {
			if (f.isSourceOf(filter)) {
				count++;
			}
		}
		return count;
	}
	
	public String getNewFilterName(Filter newFilter) {
		int idx= 0;
		// Tries suffixes from 0 and restarts the scan after every clash: with "Blur0" and "Blur1"
		// taken, a new "Blur" filter gets "Blur2". The filter's own name is left unchanged.
		loop:while (true) {
			String name= newFilter.getName() + idx;
			for (Filter filter : filters) {
				if (filter.getName().equals(name)) {
					idx++;
					continue loop;
				}
			}
			
			return name;
		}
	}
	
	public boolean add(Filter s) {
		// The event fires only after a successful add; null is refused with false.
		if (s != null && filters.add(s)) {
			firePropertyChange(ADDED, null, s);
			return true;
		} else {
			return false;
		}
	}
	
	public boolean remove(Filter s) {
		// remove matches by equals and takes out the first match; an absent filter gives false and
		// no event.
		if (s != null && filters.remove(s)) {
			firePropertyChange(REMOVED, null, s);
			return true;
		} else {
			return false;
		}
	}
	
	public String getIncludes() {
		return includes;
	}
	
	public void setIncludes(String includes) {
		// The reference check catches a change to null, which the equals test alone would miss;
		// the other string setters follow the same pattern.
		if ((includes != null && !includes.equals(this.includes)) ||
			includes != this.includes) {
			String oldValue= this.includes;
			this.includes= includes;
			
			firePropertyChange("includes", oldValue, includes);
		}
	}
	
	public String getShaveFirst() {
		return shaveFirst;
	} 
	
	public void setShaveFirst(String shaveFirst) {
		if ((shaveFirst != null && !shaveFirst.equals(this.shaveFirst)) ||
			shaveFirst != this.shaveFirst) {
			String oldValue= this.shaveFirst;
			this.shaveFirst= shaveFirst;
			
			firePropertyChange("shaveFirst", oldValue, shaveFirst);
		}
	} 
	
	public String getShaveLast() {
		return shaveLast;
	}
	
	public void setShaveLast(String shaveLast) {
		if ((shaveLast != null && !shaveLast.equals(this.shaveLast)) ||
			shaveLast != this.shaveLast) {
			String oldValue= this.shaveLast;
			this.shaveLast= shaveLast;
			
			firePropertyChange("shaveLast", oldValue, shaveLast);
		}
	}
	
	public String getBinary() {
		return binary;
	}
	
	public String getMkPath() {
		return mkPath;
	}

	public String getMyriadTarget() {
		// Stored as the combo index, 0 for MA2100 and 1 for MA2x5x, matching the choices in
		// getPropertyDescriptors.
		return myriadTarget.toString();
	}
	
	/**
	 * Converts both ways: "MA2100" gives "0", "MA2x5x" gives "1", "0" gives "MA2100", and any
	 * other string, "1" included, gives "MA2x5x".
	 */
	public String convertMyriadTarget(String myriadTarget) {
		if (myriadTarget.equals("MA2100")) {
			return "0";
		} else if(myriadTarget.equals("MA2x5x")) {
			return "1";
		} else if(myriadTarget.equals("0")) {
			return "MA2100";
		} else {
			return "MA2x5x";
		}
	}

	public void setBinary(String binary) {
		if ((binary != null && !binary.equals(this.binary)) ||
			binary != this.binary) {
			String oldValue= this.binary;
			this.binary= binary;
			
			firePropertyChange("binary", oldValue, binary);
		}
	}
	
	public void setMkPath(String mkPath) {
		if ((mkPath != null && !mkPath.equals(this.mkPath)) ||
			mkPath != this.mkPath) {
			String oldValue= this.mkPath;
			this.mkPath= mkPath;
			
			firePropertyChange("mkPath", oldValue, mkPath);
		}
	}


	public void setMyriadTarget(Integer myriadTarget) {
		if (myriadTarget != this.myriadTarget) {
			Integer oldValue = this.myriadTarget;
			this.myriadTarget = myriadTarget;
			
			firePropertyChange("myriadTarget", oldValue, myriadTarget);
		}
	}

	public boolean validate() {
		boolean result= true;
		
		// Only numeric values are range-checked; a non-numeric shave value passes this check.
		if (Meta.isNumber(getShaveFirst()) && !Meta.validateInteger(getShaveFirst(), 0L, 11L)) {
			Log.validationError(this, "First Shave", getShaveFirst(), "Value out of range", "Must be in the range of [0,11]");
			result= false;
		}
		
		if (Meta.isNumber(getShaveLast()) && !Meta.validateInteger(getShaveLast(), 0L, 11L)) {
			Log.validationError(this, "Last Shave", getShaveLast(), "Value out of range", "Must be in the range of [0,11]");
			result= false;
		}
		
		// The order check runs only when both shave values passed their range checks, since only
		// then is result still true here.
		if (result && Meta.isNumber(getShaveFirst()) && Meta.isNumber(getShaveLast())) {
			int shaveFirst= Integer.parseInt(getShaveFirst());
			int shaveLast= Integer.parseInt(getShaveLast());
			
			if (shaveLast < shaveFirst) {
				Log.validationError(this, "Last Shave", getShaveLast(), "Invalid range", "shaveFirst must be less or equal to shaveLast");
				result= false;
			}
		}
		
		if (!Meta.validateSymbol(getBinary())) {
			Log.validationError(this, "Myriad Binary", getBinary(), "Invalid Symbol", null);
			result= false;
		}
		
		// One flags array is shared by every filter's validate call, so marks set by one filter
		// are visible to those after it.
		boolean[] flags = new boolean[16];
		for (Filter filter : filters) {
			// &= does not short-circuit, so every filter is validated and logs its errors even
			// after an earlier failure.
			result &= filter.validate(this, flags);
		}
		
		return result;
	}
	
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] descriptors= new IPropertyDescriptor[6];
		
		descriptors[0]= MetaAttribute.normal(new TextPropertyDescriptor("includes", "User Includes"), MetaAttribute.GROUP_NONE, "Application specific include header(s) as comma separated list which contain C macros/symbols intended to use for defining the pipeline and/or filter parameters.");
		descriptors[1]= MetaAttribute.normal(new TextPropertyDescriptor("shaveFirst", "First Shave"), MetaAttribute.GROUP_NONE, "'First shave' and 'Last shave' parameters specify the continuous list of SHAVE processors assigned for SIPP pipeline. Potential values: 0-11 and 'First shave' <= 'Last shave'.");
		descriptors[2]= MetaAttribute.normal(new TextPropertyDescriptor("shaveLast", "Last Shave"), MetaAttribute.GROUP_NONE, "'First shave' and 'Last shave' parameters specify the continuous list of SHAVE processors assigned for SIPP pipeline. Potential values: 0-11 and 'First shave' <= 'Last shave'.");
		descriptors[3]= MetaAttribute.normal(new TextPropertyDescriptor("binary", "Myriad Binary"), MetaAttribute.GROUP_NONE, "Name of the SIPP Myriad binary image containing the code of the SIPP framework components and filters targeted to run on the SHAVE processor.");
		descriptors[4]= MetaAttribute.normal(new TextPropertyDescriptor("mkPath", "Makefile Path"), MetaAttribute.GROUP_NONE, "Location where the SIPP makefile needs to be generated relative from the sipp diagram file.");
		// The combo value is the selected index, which setPropertyValue hands to checkMyriadTarget
		// as an Integer.
		descriptors[5]= MetaAttribute.normal(new ComboBoxPropertyDescriptor("myriadTarget", "Myriad target", new String[]{"MA2100", "MA2x5x"}), MetaAttribute.GROUP_NONE, "Myriad target");
		
		return descriptors;
	}
	
	@Override
	public Object getPropertyValue(Object propertyId) {
		if ("includes".equals(propertyId)) {
			return includes != null ? includes : "";
		} else if ("shaveFirst".equals(propertyId)) {
			return shaveFirst != null ? shaveFirst : "";
		} else if ("shaveLast".equals(propertyId)) {
			return shaveLast != null ? shaveLast : "";
		} else if ("binary".equals(propertyId)) {
			return binary != null ? binary : "";
		} else if ("mkPath".equals(propertyId)) {
			return mkPath != null ? mkPath : "";
		} else if ("myriadTarget".equals(propertyId)) {
			return myriadTarget != null ? myriadTarget : "";
		} else {
			return super.getPropertyValue(propertyId);
		}
	}
	
	@Override
	public void setPropertyValue(Object propertyId, Object value) {
		if ("includes".equals(propertyId)) {
			setIncludes((String)value);
		} else if ("shaveFirst".equals(propertyId)) {
			setShaveFirst((String)value);
		} else if ("shaveLast".equals(propertyId)) {
			setShaveLast((String)value);
		} else if ("binary".equals(propertyId)) {
			setBinary((String)value);
		} else if ("mkPath".equals(propertyId)) {
			setMkPath((String)value);
		} else if ("myriadTarget".equals(propertyId)) {
			// A target change is checked against the filters first instead of being set directly.
			checkMyriadTarget(value);
		}else {
			super.setPropertyValue(propertyId, value);
		}
	}

	private void checkMyriadTarget(Object value) {
		boolean allSupported = true;
		ArrayList<Filter> notSupportedFilters = new ArrayList<Filter>();
		for(Filter filter : filters){
			// value.toString() gives "0" or "1", which convertMyriadTarget turns into a target
			// name; filters marked "Generic" fit every target. E.g. choosing index 1 lists each
			// filter whose target is neither "MA2x5x" nor "Generic".
			if(!(filter.getMyriadTarget().equals(convertMyriadTarget(value.toString()))) && !(filter.getMyriadTarget().equals("Generic"))){
				allSupported = false;
				notSupportedFilters.add(filter);
			}
		}
		if(!allSupported){
			String message = "\n";
			for(Filter filter : notSupportedFilters){
				message += filter.getName() + "\n";
			}
			Boolean result = null;
			if(!messageBoxSwitch){
				messageBoxSwitch = !messageBoxSwitch;
				// OK removes the listed filters and then sets the target; Cancel leaves filters
				// and target as they were.
				result = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Myriad target change", "The following filters have a different myriad target than the model:\n" + message + "\nClick OK if you want to delete those filters and change the myriad target.");
			}
			if(result != null){
				if(result){
					for(Filter filter : notSupportedFilters){
						// Each filter's connections are removed before the filter itself leaves
						// the model.
						filter.removeAllConnections();
						remove(filter);
					}
					messageBoxSwitch = !messageBoxSwitch;
					setMyriadTarget((Integer) value);
				}else{
					messageBoxSwitch = !messageBoxSwitch;
					return;
				}
			}
		}else{
			// With every filter compatible the target changes at once, without a dialog.
			setMyriadTarget((Integer) value);
		}
	}
	
}
