package com.jaltalor.sipp.diagram.model;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.meta.Meta;
import com.jaltalor.sipp.diagram.model.meta.MetaAttribute;
import com.jaltalor.sipp.diagram.model.meta.MetaFilter;
import com.jaltalor.sipp.diagram.model.meta.MetaInput;
import com.jaltalor.sipp.diagram.model.meta.MetaInputOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 *
 * Class which represents a filter with all of its parameters.
 *
 */
@SuppressWarnings("unchecked")
public class Filter extends PropertyElement {
	private Point location = new Point(0, 0);
	private Dimension size = new Dimension(75, 75);
	private List<Connection> sourceConnections = new ArrayList<Connection>();
	private List<Connection> targetConnections = new ArrayList<Connection>();
	
	private String id;
	private String name;
	private String description;
	private String myriadTarget;
	
	/**
	 * These fields are transient, so they are null after deserialization and their getters rebuild
	 * them on first use.
	 */
	private transient Image smallImage;
	private transient Image largeImage;
	private transient Color color;
	
	private String flags;
	private String outW;
	private String outH;
	
	private boolean userDefinedImgSize = false;
	private boolean userDefinedDataType = false;
	
	private String symbol;
	// Per output buffer values
	private String[] numberOfPlanes;
	private String[] dataTypeArray;
	
	private MetaFilter meta;
	private List<Attribute> attributes = new ArrayList<Attribute>();

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor which gets information from the given meta.
	 * @param meta Meta filter
	 */
	public Filter(MetaFilter meta){
		id = meta.getId();
		// The instance name starts out as the meta id.
		name = meta.getId();
		description = meta.getDescription();
		myriadTarget = meta.getMyriadTarget();
		flags = meta.getFlags();
		this.meta = meta;
		// Both arrays are sized from the meta's output buffer count and filled with "", so the
		// getters fall back to meta defaults.
		initializeNumberOfPlanes();
		initializeDataTypeArray();
		for (MetaAttribute metaAttribute : meta.getAttributes())
			attributes.add(new Attribute(metaAttribute));
	}
	
	/**
	 * Method to initialize the data type array.
	 */
	private void initializeDataTypeArray() {
		dataTypeArray = new String[getNumberOfOutputBuffers()];
		for (int i = 0; i < dataTypeArray.length; i++) {
			dataTypeArray[i] = "";
		}
	}
	
	/**
	 * Method to initialize the number of planes array.
	 */
	private void initializeNumberOfPlanes() {
		numberOfPlanes = new String[getNumberOfOutputBuffers()];
		for (int i = 0; i < numberOfPlanes.length; i++) {
			numberOfPlanes[i] = "";
		}
	}
	
	/**
	 * Method which returns the meta filter.
	 * @return MetaFilter
	 */
	public MetaFilter getMeta(){
		return meta;
	}
	
	/**
	 * Method which returns the number of output buffers of the filter.
	 * @return int
	 */
	public int getNumberOfOutputBuffers(){
		return getMeta().getNumberOfOutputBuffers();
	}

	/**
	 * Method which returns the Myriad Target of the filter.
	 * @return String
	 */
	public String getMyriadTarget() {
		return meta.getMyriadTarget();
	}
	
	/** @return Get location. */
	public Point getLocation() {
		// Returns a copy, so callers cannot move the filter without going through setLocation and
		// its change event.
		return location.getCopy();
	}

	/**
	 * Set new location of the filter in the diagram
	 * @param newLocation the location to set
	 */
	public void setLocation(Point newLocation) {
		// A null location is rejected, while setSize ignores a null size.
		if (newLocation == null) {
			throw new IllegalArgumentException();
		}
		location.setLocation(newLocation);
		firePropertyChange("location", null, location);
	}

	/** @return Get size. */
	public Dimension getSize() {
		return size.getCopy();
	}

	/**
	 * Set new size of the filter in the diagram
	 * @param newSize the size to set
	 */
	public void setSize(Dimension newSize) {
		if (newSize != null) {
			size.setSize(newSize);
			firePropertyChange("size", null, size);
		}
	}

	/**
	 * Get small image of the filter
	 * @return the small image
	 */
	public Image getSmallImage() {
		if (smallImage == null && getMeta() != null) {
			smallImage = getMeta().getImageDescriptor(false)
					.createImage();
		}
		return smallImage;
	}

	/**
	 * Get large image of the filter
	 * @return the large image
	 */
	public Image getLargeImage() {
		if (largeImage == null && getMeta() != null) {
			largeImage = getMeta().getImageDescriptor(true).createImage();
		}
		return largeImage;
	}
	
	/**
	 * Gets the color specified for this filter
	 * @return the color
	 */
	public Color getColor() {
		if (color == null && getMeta() != null) {
			// Splits the meta color, packed as 0xRRGGBB, into its channels. Example: 0x3366CC
			// gives red 0x33, green 0x66 and blue 0xCC. The Color is created for
			// Display.getCurrent(), the display of the calling thread.
			color = new Color(Display.getCurrent(), new RGB(
					(getMeta().getColor() >> 16) & 0xff, 
					(getMeta().getColor() >> 8)  & 0xff, 
					(getMeta().getColor() >> 0)  & 0xff));
		}
		return color;
	}	

	/** @return Get string representation. */
	public String toString() {
		return name;
	}
	
	/**
	 * Method which returns the name of the filter
	 * @return String
	 */
	public String getName() {
		// Falls back to "Unamed" for a null or empty name.
		return name != null && !name.isEmpty() ? name : "Unamed";
	}
	
	/**
	 * Method which sets the filter name.
	 * @param name the new name
	 */
	public void setName(String name) {
		// The reference test catches a change to or from null, which the equals test alone cannot
		// see.
		if ((name != null && !name.equals(this.name)) || (name != this.name)) {
			String previous = this.name;
			this.name = name;
			firePropertyChange("name", previous, name);
		}
	}
	
	/**
	 * Method which returns the filter description
	 * @return String
	 */
	public String getDescription() {
		return description != null ? description : "";
	}
	
	/**
	 * Method which sets the filter description.
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		if ((description != null && !description.equals(this.description)) || (description != this.description)) {
			String previous = this.description;
			this.description = description;
			firePropertyChange("description", previous, description);
		}
	}
	
	/**
	 * Method which returns the flags of the filter.
	 * @return String
	 */
	public String getFlags() {
		return flags != null && !flags.isEmpty() ? flags : "0x00";
	}
	
	/**
	 * Method which sets the filter flags.
	 * @param flags the flags to set
	 */
	public void setFlags(String flags) {
		if ((flags != null && !flags.equals(this.flags)) || (flags != this.flags)) {
			String previous = this.flags;
			this.flags = flags;
			firePropertyChange("flags", previous, flags);
		}
	}
	
	/**
	 * Method which returns the filter Symbol as a string.
	 * @return String
	 */
	public String getSymbol() {
		// With no symbol set, the first entry of the meta's comma list is returned but not stored.
		if (symbol == null || symbol.isEmpty()) {
			String mt = getMeta().getSymbol();
			if (mt != null && !mt.isEmpty()) {
				String[] splitted = mt.split(",");
				return splitted[0].trim();
			}
		}
		return symbol != null ? symbol : "";
	}
	
	/**
	 * Method which sets the filter Symbol.
	 * @param symbol
	 */
	public void setSymbol(String symbol) {
		if ((symbol != null && !symbol.equals(this.symbol)) || (symbol != this.symbol)) {
			String previous = this.symbol;
			this.symbol = symbol;
			firePropertyChange("symbol", previous, symbol);
		}
	}
	
	/**
	 * Method which checks if the Symbol is editable or not.
	 * @return boolean
	 */
	public boolean isSymbolRO() {
		// The symbol is read-only when the meta offers a single choice, that is, when it has no
		// comma. The meta symbol must not be null here.
		return !getMeta().getSymbol().contains(",");
	}
	
	/**
	 * Method which returns the string array containing the Symbol options.
	 * @return String[]
	 */
	public String[] getSymbolOptions() {
		String mt = getMeta().getSymbol();
		if (mt != null && !mt.isEmpty()) {
			return mt.split(",");
		}
		return new String[0];
	}
	
	/**
	 * Method which checks the editability of the filter data type.
	 * @param index the index of the output buffer
	 * @return boolean
	 */
	public boolean isDataTypeRO(int index) {
		String mt = getMeta().getOutputBuffer(index).getDataTypeInformation();
		// The data type can be edited only while no connection leaves this filter and the meta
		// offers more than one type. Once any outgoing connection exists, the choice is locked.
		if (sourceConnections.isEmpty() && mt != null && !mt.isEmpty()){
			String[] splitted = mt.split(",");
			if (splitted.length <= 1) {
				return true;
			}
			else {
				return false;
			}
		}
		else{
			return true;
		}
	}
	
	/**
	 * Method which sets the filter data type.
	 * @param index the index of the output buffer
	 * @param dataType the data type to set
	 */
	public void setDataType(int index, String dataType) {
		String previous = dataTypeArray[index];
		dataTypeArray[index] = dataType;
		firePropertyChange("dataType", previous, dataType);
	}

	/**
	 * Method which returns the filter data type based on the output buffer index.
	 * @param index the index of the buffer
	 * @return String
	 */
	public String getDataType(int index) {

		// When this output buffer preserves dataType and the user has not chosen one, the value is
		// taken from the filter feeding input 0, at that connection's output index. This recursion
		// relies on there being no cycle through input 0.
		if (getMeta().getOutputBuffer(index).getPreserveInformation().contains("dataType") && !userDefinedDataType) {
			List<Connection> ordered = getOrderedTargetConnections();
			// Only the lowest-ordered incoming connection counts, and only if it really sits on
			// input 0. With input 0 unconnected, the filter keeps its own value.
			if(ordered.size() > 0 && ordered.get(0).getInputIndex() == 0) {
				Filter source = ordered.get(0).getSource();
				int idx = ordered.get(0).getOutputIndex();
				return source.getDataType(idx);
			}
		}
		String dataType = dataTypeArray[index];
		// A stored empty value falls back to the first entry of the meta's comma-separated list.
		// Example: "U8, U16" gives "U8". The default is returned but never stored.
		if (dataType == null || dataType.isEmpty()) {
			String mt = getMeta().getOutputBuffer(index).getDataTypeInformation();
			if (mt != null && !mt.isEmpty()) {
				String[] splitted = mt.split(",");
				return splitted[0].trim();
			}
		}
		return dataTypeArray[index];
	}
	
	/**
	 * Method which returns the options array of the data types.
	 * @param index the index of the output buffer
	 * @return String[]
	 */
	public String[] getDataTypeOptions(int index) {
		String mt = getMeta().getOutputBuffer(index).getDataTypeInformation();
		if (mt != null && !mt.isEmpty()) {
			String[] splitted = mt.split(",");
			for (int i = 0; i < splitted.length; i++) {
				splitted[i] = splitted[i].trim();
			}
			return splitted;
		}
		return new String[0];
	}
	
	/**
	 * Method which returns the output width
	 * @return String
	 */
	public String getOutW() {
		// Image size preservation is read from output buffer 0 only, and the width is taken from
		// the source's getOutW whatever output index the connection uses.
		if (getMeta().getOutputBuffer(0).getPreserveInformation().contains("imgSize") && !userDefinedImgSize) {
			List<Connection> ordered = getOrderedTargetConnections();
			if(ordered.size() > 0 && ordered.get(0).getInputIndex() == 0) {
				Filter source = ordered.get(0).getSource();
				return source.getOutW();
			}
		}
		return outW != null && !outW.isEmpty() ? outW : "";
	}
	
	/**
	 * Method which sets the output width.
	 * @param outW the width to set
	 */
	public void setOutW(String outW) {
		if ((outW != null && !outW.equals(this.outW)) || (outW != this.outW)) {
			String previous = this.outW;
			this.outW = outW;
			firePropertyChange("outW", previous, outW);
		}
	}
	
	/**
	 * Method which returns the output height
	 * @return String
	 */
	public String getOutH() {
		if (getMeta().getOutputBuffer(0).getPreserveInformation().contains("imgSize") && !userDefinedImgSize) {
			List<Connection> ordered = getOrderedTargetConnections();
			if(ordered.size() > 0 && ordered.get(0).getInputIndex() == 0) {
				Filter source = ordered.get(0).getSource();
				return source.getOutH();
			}
		}
		return outH != null && !outH.isEmpty() ? outH : "";
	}
	
	/**
	 * The flag is exposed as "true" or "false". parseBoolean treats anything other than "true",
	 * ignoring case, as false, including null.
	 */
	public String getUserDefinedImgSize() {
		return Boolean.toString(userDefinedImgSize);		
	}

	public void setUserDefinedImgSize(String imgSize) {
		userDefinedImgSize = Boolean.parseBoolean(imgSize);		
	}
	
	public String getUserDefinedDataType() {
		return Boolean.toString(userDefinedDataType);		
	}

	public void setUserDefinedDataType(String dataType) {
		userDefinedDataType = Boolean.parseBoolean(dataType);		
	}	
	
	/**
	 * Method which sets the output height
	 * @param outH the height to set
	 */
	public void setOutH(String outH) {
		if ((outH != null && !outH.equals(this.outH)) || (outH != this.outH)) {
			String previous = this.outH;
			this.outH = outH;
			firePropertyChange("outH", previous, outH);
		}
	}
	
	/**
	 * Method which returns the number of planes of the output buffer based on the index.
	 * @param index the index of the output buffer
	 * @return String
	 */
	public String getNumPl(int index) {

		// Both spellings of the preserve keyword are accepted. Unlike data type and image size,
		// there is no user override here, so setNumPl has no visible effect while a source is
		// connected on input 0.
		if (getMeta().getOutputBuffer(index).getPreserveInformation().contains("numPlains") || 
			getMeta().getOutputBuffer(index).getPreserveInformation().contains("numPlanes")) {
				List<Connection> ordered = getOrderedTargetConnections();
				if(ordered.size() > 0 && ordered.get(0).getInputIndex() == 0) {
					Filter source = ordered.get(0).getSource();
					int idx = ordered.get(0).getOutputIndex();
					return source.getNumPl(idx);
				}		
		}
		return numberOfPlanes[index];
	}

	/**
	 * Method which sets the number of planes option of the output buffer based on the index.
	 * @param index the index of the output buffer
	 * @param numPl the numebr of planes to set
	 */
	public void setNumPl(int index, String numPl) {
		String previous = numberOfPlanes[index];
		numberOfPlanes[index] = numPl;
		firePropertyChange("numPl", previous, numPl);
	}
	
	/**
	 * Method which checks the editability of the number of planes property.
	 * @param index the index of the output buffer as int
	 * @return boolean
	 */
	public boolean isNumPlRO(int index) {
		if (getMeta().getOutputBuffer(index).getPreserveInformation().contains("numPlains") ||
			getMeta().getOutputBuffer(index).getPreserveInformation().contains("numPlanes")) 
			return true;
		
		return false;
	}

	/**
	 * Method which returns the ID of the filter as a string.
	 * @return String
	 */
	public String getId() {
		return id != null ? id : "";
	}

	/** 
	 * Method which returns the attribute with the given ID.
	 * @param id ID of the attribute
	 * @return Attribute
	 */
	public Attribute getAttribute(String id) {
		// Linear search by id. Returns null when no attribute matches.
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
			Attribute att = (Attribute) iterator.next();
			if (att.getId().equals(id)) {
				return att;
			}
		}
		return null;
	}

	/** 
	 * Method which returns the attribute list this filter has.
	 * @return List<Attribute>
	 */
	public List<Attribute> getAttributes() {
		// The copies returned here and below mean the internal lists change only through
		// addConnection and removeConnection.
		return new ArrayList<Attribute>(attributes);
	}
	
	/** 
	 * Method which returns the list of connections originating from this filter.
	 * @return List<Connection>
	 */
	public List<Connection> getSourceConnections() {
		return new ArrayList<Connection>(sourceConnections);
	}

	/** 
	 * Method which returns the list of connections going into this filter.
	 * @return List<Connection>
	 */
	public List<Connection> getTargetConnections() {
		return new ArrayList<Connection>(targetConnections);
	}
	
	/** 
	 * Method which returns the list of connections going into this filter but ordered.
	 * @return List<Connection>
	 */
	public List<Connection> getOrderedTargetConnections() {
		List<Connection> list = new ArrayList<Connection>(targetConnections);
		Collections.sort(list, new Comparator<Connection>() {
			public int compare(Connection o1, Connection o2) {
				// Sorts by ascending input index, so element 0 is the connection on the lowest
				// input.
				return o1.getInputIndex() > o2.getInputIndex() ? 1 : -1;
			}
		});
		return list;
	}
	
	/**
	 * Method to check if a source connection is accepted from a target filter.
	 * @param targetFilter	target filter
	 * @return	null if connection is valid, otherwise non-null String giving reason
	 */
	public String checkSourceConnection(Filter targetFilter) {
		return getMeta().checkSourceConstraints(this, targetFilter);
	}

	/**
	 * Method to check if a target connection is accepted from a source filter.
	 * @param sourceFilter		source filter
	 * @param connectionIndex	output buffer index
	 * 
	 * @return	null if connection is valid, otherwise non-null String giving reason
	 */
	public String checkTargetConnection(Filter sourceFilter, int connectionIndex) {
		return getMeta().checkTargetConstraints(this, sourceFilter, connectionIndex);
	}
	
	/**
	 * Add the connection to source or targets as appropriate
	 * @param conn the connection to add
	 */
	public void addConnection(Connection conn) {
		// A connection from a filter to itself is rejected. A connection whose ends are both other
		// filters is ignored without error.
		if ((conn == null) || (conn.getSource() == conn.getTarget())) {
			throw new IllegalArgumentException();
		}

		if (conn.getSource() == this) {
			sourceConnections.add(conn);
			firePropertyChange("sourceConnections", null, conn);
		}
		else if (conn.getTarget() == this) {
			targetConnections.add(conn);
			firePropertyChange("targetConnections", null, conn);
		}
	}
	
	/**
	 * Remove the connection from source or targets as appropriate
	 * @param conn the connection to remove
	 */
	public void removeConnection(Connection conn) {
		if (conn == null) {
			throw new IllegalArgumentException();
		}
		
		// The change event fires even when the connection was not in the list.
		if (conn.getSource() == this) {
			sourceConnections.remove(conn);
			firePropertyChange("sourceConnections", null, conn);
		}
		else if (conn.getTarget() == this) {
			targetConnections.remove(conn);
			firePropertyChange("targetConnections", null, conn);
		}
	}
	
	/**
	 * Remove all connections leading to or from this filter
	 */
	public void removeAllConnections() {
		// iterate over copies since disconnecting modifies the source/targetConnections lists
		List<Connection> connectionsToRemove = new ArrayList<Connection>(sourceConnections);
		for (Connection connection : connectionsToRemove) {
			connection.disconnect();
		}
		connectionsToRemove = new ArrayList<Connection>(targetConnections);
		for (Connection connection : connectionsToRemove) {
			connection.disconnect();
		}
	}
	
	/**
	 * Returns the next unused inputIndex
	 * @return next unused index
	 */
	public int getNextTargetIndex() {
		long map = 0;
		for (Connection c : targetConnections) {
			// Builds a bit set of the input indexes already in use, with bit n set when some
			// incoming connection sits on input n. The loop below returns the lowest clear bit.
			// Example: inputs 0, 1 and 3 in use give map 0b1011, so 2 is returned. If all 64 bits
			// are set, 0 is returned.
			map |= 1L << c.getInputIndex();
		}
		for (int n = 0; n < 64; n++) {
			if ((map & (1L << n)    ) == 0) {
				return n;
			}
		}
		return 0;
	}

	/**
	 * Returns the kernel value of the first option of the given input
	 * whose data type matches the given one.
	 * 
	 * @param index		input index
	 * @param dataType	data type to look for
	 * @return	kernel value or null if the input or the dataType is not found
	 */
	public String getNextTargetKernel(int index, String dataType) {
		MetaInput input = getMeta().getInput(index);
		if (input != null) {
			for (MetaInputOption option : input.getOptions()) {
				// Returns the first option whose data type matches exactly, case-sensitive.
				if ((option.dataType != null) && option.dataType.equals(dataType)) {
					return option.toKernelValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns true if this filter is a source of the given filter regardless
	 * of how distantly they are connected.
	 * @param filter	Supposed target filter
	 * @return			true if this is a source of filter (directly or indirectly).
	 */
	public boolean isSourceOf(Filter filter) {
		// Walks upstream, depth first, through every incoming connection of the given filter. An
		// ancestor reached by several paths is visited once per path.
		for (Connection c : filter.targetConnections) {
			if (c.getSource() == this) {
				return true;
			}
			if (isSourceOf(c.getSource())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method which will validate itself
	 * @param model the model the filter belongs to
	 * @param flags flags[0] recursion error already found, flags[1] graph error already found
	 * @return boolean
	 */
	public boolean validate(Model model, boolean[] flags) {
		// The flags array is shared across the filters being validated, so recursion and graph
		// errors are each reported once per pass. Every check runs, so all errors get logged
		// instead of only the first.
		boolean result = true;
		
		/* Check if the myriad target matches with the model */
		String convertedMyriadTarget = model.convertMyriadTarget(model.getMyriadTarget());
		// Filters targeting "Generic" are accepted on any model target.
		if (!getMyriadTarget().equals(convertedMyriadTarget) && !getMyriadTarget().equals("Generic")) {
			Log.validationError(this, "Myriad target", myriadTarget, "The filter target and the model target are not the same", null);
			result = false;
		}
		
		for (int i = 0; i < getNumberOfOutputBuffers(); i++) {
			if(!Meta.validateSymbol(getDataType(i))) {
				Log.validationError(this, "Data Type", getDataType(i), "Invalid Symbol", null);
				result = false;
			}
		}
		
		// Accepts either an integer in the unsigned 32-bit range or a symbol name.
		if(!Meta.validateInteger(getOutW(), 0, 0xFFFFFFFFL) && !Meta.validateSymbol(getOutW())) {
			Log.validationError(this, "OutW", getOutW(), "Value out or range or invalid symbol", "Must be an integer in the range of [0,0xFFFFFFFFL] or a valid symbol");
			result = false;
		}
		
		if(!Meta.validateInteger(getOutH(), 0, 0xFFFFFFFFL) && !Meta.validateSymbol(getOutH())) {
			Log.validationError(this, "OutH", getOutH(), "Value out or range or invalid symbol", "Must be an integer in the range of [0,0xFFFFFFFFL] or a valid symbol");
			result = false;
		}
		
		for (int i = 0; i < getNumberOfOutputBuffers(); i++) {
			if(!Meta.validateInteger(getNumPl(i), 0 , 0xFFFFFFFFL) && !Meta.validateSymbol(getNumPl(i))) {
				Log.validationError(this, "NumPl", getNumPl(i), "Value out or range or invalid symbol", "Must be an integer in the range of [0,0xFFFFFFFFL] or a valid symbol");
				result = false;
			}
		}

		/* Check if the mandatory inputs condition is met */
		if(getTargetConnections().size() < getMeta().getMandatoryInputs()){
			Log.validationError(this, "MandatoryInputs", String.valueOf(getTargetConnections().size()), "Not enough source connections", "Establish additional connections");
			result = false;
		}
		
		/* Check recursions for only the first time */
		if(!flags[0]){
			for (Iterator iter = getSourceConnections().iterator(); iter.hasNext();) {
				Connection conn = (Connection) iter.next();
				if(conn.getTarget() == null)
					continue;
				if(!Meta.validateRecursion(this, conn.getTarget())){
					Log.validationError(this, "Connection", conn.getTarget().getName(), "Found recursion", null);
					flags[0] = true;
					result = false;
				}
			}
		}
		
		/* Check graph for only the first time */
		if(!flags[1]){
			for (Iterator iter = model.getFilters().iterator(); iter.hasNext();) {
				Filter filter = (Filter) iter.next();
				if(filter == this)
					continue;
				// Each other filter in the model is checked against this one with a new empty
				// list.
				if(!Meta.validateConnection(new ArrayList<Filter>(), this, filter)){
					Log.validationError(this, "Connection", filter.getName(), "No connection", "Establish a new connection");
					result = false;
					flags[1] = true;
				}
			}
		}
		
		/* Check for empty output buffers */
		if(getNumberOfOutputBuffers() > 1) {
			List<Connection> connections = getSourceConnections();
			boolean outbufConnection = false;
			for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
				Connection c = (Connection) iterator.next();
				if (c.getOutputIndex() == 0 ) {
					outbufConnection = true;
					break;
				}
			}
			if (!outbufConnection ) {
				Log.validationError(this, "Connection", this.getName(), "Output buffer 0 has no connection", "Establish a new connection");
				result = false;
			}
		}
				
		/* Validate all attributes */
		for (Iterator<Attribute> iterator = attributes.iterator(); iterator.hasNext();) {
			Attribute attribute = iterator.next();
			// &= keeps validating the remaining attributes after a failure, so every error is
			// logged.
			result &= attribute.validate(this, getMeta().getAttribute(attribute.getId()));
		}
		
		return result;
	}


	/**
	 * Method which returns the property descriptor of the filter.
	 * @return IPropertyDescriptor[]
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();

		Collections.addAll(descriptors, new IPropertyDescriptor[] {	
				MetaAttribute.identifierDescriptor("name", "Instance name", false, "Basics", "Name of the filter instance."),				
				MetaAttribute.textDescriptor("type", "Filter name", true, "Basics", "Name of the filter."),
				MetaAttribute.textDescriptor("description", "Description", true, "Basics", "Description of the filter."),
				MetaAttribute.textDescriptor("group", "Group", true, "Basics", "Name of the group the filter belongs to."),
				MetaAttribute.textDescriptor("myriadTarget", "Myriad target", true, "Basics", "Myriad target."),
				MetaAttribute.comboDescriptor("symbol", "Function", getSymbolOptions(), isSymbolRO(), "General parameters", "The filter\u00e2\u20ac\u2122s main entry point. It is a shave function pointer for software filters or a filter ID for hardware filters. Cannot be edited as it is defined by the filter."),
				MetaAttribute.textDescriptor("flags", "Flags", true, "General parameters", "Filter specific property indicating it's behaviour. Potential values: '0x0', 'SIPP_RESIZE'. Cannot be edited as it is defined by the filter."),
				MetaAttribute.textDescriptor("outW", "Output width", false, "General parameters", "Width of the image in the filter's output. Automatically filled if 'Preserve' property contains 'imgSize'."),
				MetaAttribute.textDescriptor("outH", "Output height", false, "General parameters", "Height of the image in the filter's output. Automatically filled if 'Preserve' property contains 'imgSize'.")
			});		
		descriptors.add(MetaAttribute.textDescriptor("mandatoryInputs", "Mandatory inputs", true, "Input informations", "Number of mandatory inputs (0-N) required for this filter."));
		// Inputs are listed until getInput returns null, so their indexes must run from 0 without
		// gaps.
		for (int index = 0; getMeta().getInput(index) != null; index++) {
			descriptors.add(MetaAttribute.textDescriptor("input" + index, "Input " + index, true, "Input informations", "Describes the Input "+ index + " data type(s) and kernel size(s) options supported by the filter."));
		}

		// The " 0" suffix is added only for multi-buffer filters, so a single-buffer filter shows
		// the group "Output buffer".
		String outputBufferSuffix = "";
		if (getNumberOfOutputBuffers() > 1)
			outputBufferSuffix = " 0";		
			
		descriptors.add(MetaAttribute.textDescriptor("outputbuffer0numberofplanes", "Number of planes", isNumPlRO(0), "Output buffer" + outputBufferSuffix, "Number of planes of image in the output buffer. Automatically filled if the 'Preserve' property contains 'numPlanes'."));
		descriptors.add(MetaAttribute.comboDescriptor("outputbuffer0outdatatype", "Output data type", getDataTypeOptions(0), isDataTypeRO(0), "Output buffer" + outputBufferSuffix, "Output data type(s) of the filter. Automatically filled if 'Preserve' property contains 'dataType'."));
		descriptors.add(MetaAttribute.textDescriptor("outputbuffer0preserve", "Preserve", true, "Output buffer" + outputBufferSuffix, "Indicates the image properties that the filter preserves in the output buffer. If it preserves, than the output's property is the same as the 0th input's. Potental values: 'imgSize', 'numPlanes', 'dataType'."));

		// Buffers from 1 upward are listed until getOutputBuffer returns null.
		for (int index = 1; getMeta().getOutputBuffer(index) != null; index++) {
			descriptors.add(MetaAttribute.textDescriptor("outputbuffer" + index + "numberofplanes", "Number of planes", isNumPlRO(index), "Output buffer " + index, "Number of planes of image in the output buffer. Automatically filled if the 'Preserve' property contains 'numPlanes'."));
			descriptors.add(MetaAttribute.comboDescriptor("outputbuffer" + index + "outdatatype", "Output data type", getDataTypeOptions(index), isDataTypeRO(index), "Output buffer " + index, "Output data type(s) of the filter. Automatically filled if 'Preserve' property contains 'dataType'."));
			descriptors.add(MetaAttribute.textDescriptor("outputbuffer" + index + "preserve", "Preserve", true, "Output buffer " + index, "Indicates the image properties that the filter preserves in the output buffer. If it preserves, than the output's property is the same as the 0th input's. Potental values: 'imgSize', 'numPlanes', 'dataType'."));
		}

		descriptors.add(MetaAttribute.textDescriptor("filterPath", "Source path", true, "Basics", "Path of the filter source location relative to the SIPP_PATH_x."));
		
		for (MetaAttribute attr : getMeta().getAttributes()) {
			descriptors.add(attr.getDescriptor(this));
		}
		
		return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Object getPropertyValue(Object propertyId) {
		if ("name".equals(propertyId))
			return (this.name != null ? this.name : "");
		if ("type".equals(propertyId))
			return (getMeta() != null) ? getMeta().getName() : "";		
		if ("description".equals(propertyId))
			return (this.description != null ? this.description : "");	
		if ("myriadTarget".equals(propertyId)) 
			return (this.myriadTarget != null ? this.myriadTarget : "Generic");			
		if ("symbol".equals(propertyId)) 
			return isSymbolRO() ? getSymbol(): MetaAttribute.comboIndex(getSymbol(), getSymbolOptions());	
		if ("flags".equals(propertyId)) 
			return getFlags();
		if ("outW".equals(propertyId)) 
			return getOutW();				
		if ("outH".equals(propertyId)) 
			return getOutH();			
		if ("mandatoryInputs".equals(propertyId))	
			return getMeta().getMandatoryInputs();
		if ("group".equals(propertyId))	
			return getMeta().getGroup();				
		if ("filterPath".equals(propertyId)) 
			return getMeta().getHeader();
		// Ids of the form "input" followed by digits, such as "input2", map to the meta input at
		// that index. Any failure while parsing or looking it up yields null.
		if (propertyId instanceof String && ((String)propertyId).startsWith("input") && Character.isDigit(((String)propertyId).charAt(5)))
		{
			try {
				int index = Integer.parseInt(((String)propertyId).substring(5));				
				return getMeta().getInputInformation(index);
			}
			catch (Throwable e) {
				return null;
			}
		}
		// Ids not starting with "outputbuffer" are handled here as position, size or filter
		// attribute ids. Attributes that cannot be edited show placeholder text instead of their
		// value.
		if (!(propertyId instanceof String) || !((String)propertyId).startsWith("outputbuffer"))
		{
			if ("location.x".equals(propertyId))
				return Integer.toString(location.x);
			if ("location.y".equals(propertyId))
				return Integer.toString(location.y);
			if ("size.height".equals(propertyId))
				return Integer.toString(size.height);
			if ("size.width".equals(propertyId))
				return Integer.toString(size.width);
			Attribute attr = getAttribute((String)propertyId);
			MetaAttribute attrMeta = getMeta().getAttribute((String)propertyId);
			if (attr != null && attrMeta != null) {
				if(attrMeta.isEditable())
					return attr.getValue();
				else	
					return "{Parameter can not be edited, please define in the source}";
			}
		}
		else
		{
			try {
				int index = parseOutputIndex((String)propertyId);
				if (((String)propertyId).endsWith("numberofplanes")) {
					return getNumPl(index);
				}
				if (((String)propertyId).endsWith("outdatatype")) {
					return isDataTypeRO(index) ? getDataType(index) : MetaAttribute.comboIndex(getDataType(index), getDataTypeOptions(index));
				}
				if (((String)propertyId).endsWith("preserve")) {
					return getMeta().getOutputBuffer(index).getPreserveInformation();		
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return super.getPropertyValue(propertyId);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setPropertyValue(Object propertyId, Object value) {
		if ("name".equals(propertyId)) {
			setName((String)value);
		} 
		else if ("description".equals(propertyId)) {
			// Empty strings are stored as null so that the getters fall back to their defaults,
			// for example "0x00" for flags.
			setDescription(value instanceof String && !((String)value).isEmpty() ? (String)value : null);
		}
		else if ("symbol".equals(propertyId)) {
			setSymbol(MetaAttribute.comboValue(value, getSymbolOptions()));
		}
		else if ("flags".equals(propertyId)) {
			setFlags(value instanceof String && !((String)value).isEmpty() ? (String)value : null);
		}
		else if ("outW".equals(propertyId)) {
			setOutW(value instanceof String && !((String)value).isEmpty() ? (String)value : null);
			// Editing either dimension pins both to the stored values and turns off imgSize
			// inheritance for this filter. This holds even when the edit clears the value.
			userDefinedImgSize = true;
		}
		else if ("outH".equals(propertyId)) {
			setOutH(value instanceof String && !((String)value).isEmpty() ? (String)value : null);
			userDefinedImgSize = true;
		}
		else if ("location.x".equals(propertyId)) {
			int x = Integer.parseInt((String)value);
			setLocation(new Point(x, location.y));
		} 
		else if ("location.y".equals(propertyId)) {
			int y = Integer.parseInt((String)value);
			setLocation(new Point(location.x, y));
		}
		else if (propertyId instanceof String && ((String)propertyId).startsWith("outputbuffer")) {
			try {
				int index = parseOutputIndex((String)propertyId);
				if (((String)propertyId).endsWith("outdatatype")) {
					setDataType(index, MetaAttribute.comboValue(value, getDataTypeOptions(index)));
					// One flag covers the whole filter, so choosing a data type on any buffer
					// stops inheritance on every output buffer.
					userDefinedDataType = true;	
				}
				else if (((String)propertyId).endsWith("numberofplanes")) {
					setNumPl(index, value instanceof String && !((String)value).isEmpty() ? (String)value : null);
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Size values are parsed as decimal ints, and non-numeric text throws
		// NumberFormatException.
		if ("size.height".equals(propertyId)) {
			int height = Integer.parseInt((String)value);
			setSize(new Dimension(size.width, height));
		} 
		else if ("size.width".equals(propertyId)) {
			int width= Integer.parseInt((String)value);
			setSize(new Dimension(width, size.height));
		}
		else {
			Attribute attr = getAttribute((String)propertyId);
			if (attr != null) {
				// The event carries the attribute's old value, so it is fired before the value is
				// replaced.
				firePropertyChange((String)propertyId, attr.getValue(), value);
				attr.setValue(value);
			}
			else {
				super.setPropertyValue(propertyId, value);
			}
		}
	}
	
	/**
	 * Method which parses the output index from a specified output buffer
	 * @param str output buffer property id
	 * @return the index of the output
	 */
	private int parseOutputIndex(String str) {
		// 12 is the length of "outputbuffer". Only the digits right after it are parsed. Example:
		// "outputbuffer12preserve" gives 12. With no digits, parseInt throws
		// NumberFormatException, which the callers catch.
		String indexStr = str.substring(12);
		int i = 0;
		while (i < indexStr.length() && Character.isDigit(indexStr.charAt(i)))
			i++;
		return Integer.parseInt(indexStr.substring(0, i));
	}
}
