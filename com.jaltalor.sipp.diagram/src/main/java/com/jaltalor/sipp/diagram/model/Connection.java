/*
 * Models a directed edge between two filters: which output of the source feeds which input of the
 * target, and the kernel geometry used on that input. reconnect(Filter, Filter) fills in the input
 * index and kernel if they are unset, then moves the edge through disconnect and reconnect, which
 * keep both ends' connection lists and the isConnected flag in step. For the properties view,
 * getPropertyDescriptors rebuilds the descriptors and kernel labels that getPropertyValue and
 * setPropertyValue read, so it has to run before them.
 */
package com.jaltalor.sipp.diagram.model;

import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaInput;
import com.jaltalor.sipp.diagram.model.meta.MetaInputOption;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

@SuppressWarnings("deprecation")
public class Connection extends PropertyElement {
	
	/**
	 * -1 marks an input index not yet chosen; reconnect(Filter, Filter) replaces it.
	 */
	private int inputIndex= -1;
	private int outputIndex= 0;
	private String kernel;
	private boolean isConnected;
	private Filter source, target;
	/**
	 * Rebuilt by getPropertyDescriptors and not serialised; labels holds the kernel choices, and
	 * the combo value is an index into it.
	 */
	private transient List<String> labels;
	private transient IPropertyDescriptor[] descriptors;

	private static final long serialVersionUID = 1L;
	
	public Connection() {}

	public int getInputIndex() {
		return inputIndex;
	}

	public void setInputIndex(int index) {
		if (index != inputIndex) {
			int oldValue= inputIndex;
			this.inputIndex= index;
			
			// Listeners get the old and new index under the "index" id that the properties view
			// also uses.
			firePropertyChange("index", oldValue, index);
		}
	}
	
	public int getOutputIndex() {
		return outputIndex;
	}
	
	public void setOutputIndex(int index) {
		// Unlike the input index, no change event is fired here.
		outputIndex= index;
	}

	public String getKernel() {
		return kernel != null ? kernel : "";
	}
	
	public void setKernel(String kernel) {
		// The reference check covers a null new value, so clearing the kernel also fires an event.
		if ((kernel != null && !kernel.equals(this.kernel)) ||
			kernel != this.kernel) {
			String oldValue= this.kernel;
			this.kernel= kernel;
			
			firePropertyChange("kernel", oldValue, kernel);
		}
	}
	
	public Filter getSource() {
		return source;
	}
	
	public Filter getTarget() {
		return target;
	}
	
	public void disconnect() {
		// The flag stops a repeated disconnect or reconnect from removing or adding the edge twice
		// at either end.
		if (isConnected) {
			source.removeConnection(this);
			target.removeConnection(this);
			
			isConnected= false;
		}
	}
	
	public void reconnect() {
		if (!isConnected) {
			source.addConnection(this);
			target.addConnection(this);
			
			isConnected= true;
		}
	}
	
	public void reconnect(Filter newSource, Filter newTarget) {
		if (newSource == null || newTarget == null || newSource == newTarget) {
			throw new IllegalArgumentException();
		}
		
		// Index and kernel are picked once, so a connection that already has them keeps them when
		// moved to other filters.
		if (inputIndex == -1) {
			inputIndex= newTarget.getNextTargetIndex();
		}
		
		if (kernel == null) {
			kernel= newTarget.getNextTargetKernel(inputIndex, newSource.getDataType(getOutputIndex()));
		}
		
		// Detaching before the fields change removes the edge from the old filters, not the new
		// ones.
		disconnect();
		
		source= newSource;
		target= newTarget;
		
		reconnect();
	}
	
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		descriptors= new IPropertyDescriptor[4];
		
		labels= new ArrayList<String>();

		descriptors[0]= MetaAttribute.textDescriptor("index", "Input Index", true, MetaAttribute.GROUP_NONE, "Input index of this filter connection. See also the 'Input information' properties of the child filter.");
		descriptors[2]= MetaAttribute.textDescriptor("dataType", "Data Type", true, MetaAttribute.GROUP_NONE, "Data type of this filter connection.");
		descriptors[3]= MetaAttribute.textDescriptor("name", "Name", true, MetaAttribute.GROUP_NONE, "Name of this filter connection. Typically used only for filters with mutiple inputs.");
		
		// Kernel choices come from the target input's options for the source's output data type;
		// with no source, target, input or options the kernel falls back to free text below.
		if (source != null && target != null) {
			MetaInput input= target.getMeta().getInput(inputIndex);
			if (input != null) {
				List<MetaInputOption> options= input.getOptions(source.getDataType(getOutputIndex()));
				for (MetaInputOption option : options) {
					labels.add(option.toKernelValue());
				}
			}
			
			if (!labels.isEmpty()) {
				descriptors[1]= MetaAttribute.normal(new ComboBoxPropertyDescriptor("kernel", "Kernel Geometry", labels.toArray(new String[labels.size()])), MetaAttribute.GROUP_NONE, "Kernel size of this filter connection.");
			}
		}
		
		if (descriptors[1] == null) {
			descriptors[1]= MetaAttribute.normal(new TextPropertyDescriptor("kernel", "Kernel Geometry"), MetaAttribute.GROUP_NONE, "Kernel size of this filter connection.");
		}
		
		return descriptors;
	}
	
	@Override
	public Object getPropertyValue(Object propertyId) {
		if ("index".equals(propertyId)) {
			return String.valueOf(inputIndex);
		} else if ("dataType".equals(propertyId)) {
			return getSource() != null ? getSource().getDataType(getOutputIndex()) : "";
		} else if ("kernel".equals(propertyId) && descriptors[1] instanceof ComboBoxPropertyDescriptor) {
			// The combo box works with indexes: a kernel not among labels gives -1, and a null
			// kernel shows the first entry.
			return kernel != null ? labels.indexOf(kernel) : 0;
		} else if ("kernel".equals(propertyId) && descriptors[1] instanceof TextPropertyDescriptor) {
			return kernel != null ? kernel : "";
		} else if ("name".equals(propertyId)) {
			if (target != null && target.getMeta().getInput(inputIndex) != null) {
				return target.getMeta().getInput(inputIndex).getName();
			}
			return "";
		} else {
			return super.getPropertyValue(propertyId);
		}
	}
	
	@Override
	public void setPropertyValue(Object propertyId, Object value) {
		if ("index".equals(propertyId)) {
			// The text must parse as an int, otherwise NumberFormatException propagates.
			int index= Integer.parseInt((String)value);
			setInputIndex(index);
		} else if ("kernel".equals(propertyId) && descriptors[1] instanceof ComboBoxPropertyDescriptor) {
			// The combo index is turned back into its label string before storing.
			setKernel(labels.get((Integer)value));
		} else if ("kernel".equals(propertyId) && descriptors[1] instanceof TextPropertyDescriptor) {
			setKernel((String)value);
		} else {
			super.setPropertyValue(propertyId, value);
		}
	}
	
}
