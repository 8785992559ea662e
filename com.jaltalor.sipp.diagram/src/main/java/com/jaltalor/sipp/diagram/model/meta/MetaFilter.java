/*
 * Holds the definition of one filter type and serves as the GEF creation factory that makes Filter
 * objects from it. Attributes, inputs and output buffers are appended in order after construction,
 * and their list positions are the indexes that getInput and getOutputBuffer look up. Connection
 * checks combine a data-type match, made against the input at the target's next target index, with
 * JavaScript source and target constraints. Each constraint runs in a fresh engine using a shorter
 * template than MetaAttribute's. The remaining members expose the descriptive fields, with
 * fallbacks for null values, and build a scaled palette icon.
 */
package com.jaltalor.sipp.diagram.model.meta;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.SippDiagramPlugin;
import com.jaltalor.sipp.diagram.model.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class MetaFilter extends Meta implements CreationFactory {

    public final static String FORM_RECTANGLE = "rectangle";
    public final static String FORM_ELLIPSE = "ellipse";
	
    // returned by getAttribute when no attribute matches
    private static MetaAttribute UNKNOWN_ATTRIBUTE = new MetaAttribute("unknown", "Unknown", null, null, null, null, null);

    protected String id;
    protected String name;
    protected String description;
    protected String myriadTarget;
    protected String image;
    protected String extImage;
    protected int color;
    protected String shape;
    protected String group;
    protected String type;
    protected String symbol;
    protected String structure;
    protected String header;
    protected String flags;
    protected String sourceConstraint;
    protected String targetConstraint;

    protected int mandatoryInputs;
    protected List<MetaInput> inputs = new ArrayList<MetaInput>();
    protected List<MetaOutputBuffer> outputBuffers = new ArrayList<MetaOutputBuffer>();
    protected String[] cSources;
    protected String[] asmSources;
    protected String[] externalAsmSources;
    protected int sourceIndex;

    protected List<MetaAttribute> attributes = new ArrayList<MetaAttribute>();

    /**
     * Like the MetaAttribute template but with only source and target bound. Each assert keeps the
     * first failing message in err, and the final err is the eval result, which is empty when all
     * asserts hold.
     */
    public final static String JS_CONSTRAINT = "" +
        "var err = '';\n" +
        "function assert(cond,message){if (!cond && err == '')err = message;};\n" +
        "%constraint \n" +
        "err\n\n";

    public MetaFilter(String id, String name, String description, String myriadTarget, String image, String extImage, String color, String shape, String group, String type, String symbol, String structure, String header, String flags, String sourceConstraint, String targetConstraint, String mandatoryInputs, String sourceIndex, String[] cSources, String[] asmSources, String[] externalAsmSources)
    {
	this.id = id;
	this.name = val(name, "unnamed");
	this.description = val(description, "");
	this.myriadTarget = val(myriadTarget, "Generic");
	this.image = val(image, "51");
	this.extImage = val(extImage, "");
	// This default is kept when color is null or not hexadecimal, because any parse failure is
	// swallowed; "FF8000" parses to 16744448.
	this.color = 12632256;
	try {
	    this.color = Integer.parseInt(color, 16);
	}
	catch (Throwable  t) {}
	// Only null falls back to a rectangle; an empty shape string is kept as is.
	this.shape = shape != null ? shape : FORM_RECTANGLE;
	this.group = val(group, "Default Filters");
	this.type = val(type, "sw");
	this.symbol = val(symbol, "");
	this.structure = val(structure, "");
	this.header = val(header, "");
	this.flags = val(flags, "");
	this.sourceConstraint = val(sourceConstraint, "");
	this.targetConstraint = val(targetConstraint, "");
	this.mandatoryInputs = val(mandatoryInputs, 0);
	this.sourceIndex = val(sourceIndex, 1);
	this.cSources = cSources != null ? cSources : new String[0];
	this.asmSources = asmSources != null ? asmSources : new String[0];
	this.externalAsmSources = externalAsmSources != null ? externalAsmSources : new String[0];
	Log.info("Created meta filter: ",this.name);
    }

    public MetaFilter add(MetaAttribute attribute) {
	attributes.add(attribute);
	return this;
    }

    public List<MetaAttribute> getAttributes() {
	return attributes;
    }

    /**
     * Linear search that returns the first attribute whose id matches, or the shared sentinel when
     * none does.
     */
    public MetaAttribute getAttribute(String id) {
	for (MetaAttribute att : attributes)
	    if (att.getId().equals(id))
		return att;
	return UNKNOWN_ATTRIBUTE;
    }

    public MetaFilter add(MetaInput input) {
	inputs.add(input);
	return this;
    }

    public void add(MetaOutputBuffer output) {
	outputBuffers.add(output);
    }

    /**
     * The index is the insertion position from add(MetaInput); any index out of range, negative
     * included, returns null.
     */
    public MetaInput getInput(int idx) {
	if (inputs.size() > idx && idx >= 0)
	    return inputs.get(idx);
	return null;
    }

    public MetaOutputBuffer getOutputBuffer(int idx) {
	if (outputBuffers.size() > idx && idx >= 0)
	    return outputBuffers.get(idx);
	return null;
    }

    public int getNumberOfOutputBuffers() {
	return outputBuffers.size();
    }

    /**
     * True when any input is declared; otherwise checkTargetConstraints skips the data-type match.
     */
    public boolean checkInputs() {
	if (inputs.size() > 0) return true;
        return false;
    }

    public String getImage() {
	return image;
    }

    /**
     * Loads icons/<image>.png relative to SippDiagramPlugin and scales it to 32 or 24 pixels
     * square. The temporary Image is disposed at once, so only pixel data stays in the returned
     * descriptor. An empty image name gives null.
     */
    public ImageDescriptor getImageDescriptor(boolean large) {
	ImageDescriptor imageDescriptor = null;
	if (!this.image.isEmpty()) {
	    imageDescriptor = ImageDescriptor.createFromFile(SippDiagramPlugin.class, "icons/"+this.image+".png");
	    Image loaded = imageDescriptor.createImage();
	    ImageData image = loaded.getImageData().scaledTo(large ? 32 : 24, large ? 32 : 24);
	    loaded.dispose();
	    imageDescriptor = ImageDescriptor.createFromImageData(image);
	}
	return imageDescriptor;
    }

    /**
     * Each call creates a new Filter tied to this meta filter, while getObjectType returns this
     * same object as the type.
     */
    public Object getNewObject() {
	return new Filter(this);
    }

    public Object getObjectType() {
	return this;
    }

    public String checkSourceConstraints(Filter source, Filter target) {
	ScriptEngine js = new ScriptEngineManager().getEngineByName("javascript");

	Bindings bindings = js.getBindings(ScriptContext.ENGINE_SCOPE);
	bindings.put("source",source);
	bindings.put("target",target);

	try {
	    Object result = js.eval( JS_CONSTRAINT.replace("%constraint", sourceConstraint));
	    // Any result other than an empty string, null included, rejects the connection. A script
	    // that throws is only logged, and the connection is accepted.
	    if (!(result instanceof String) || !((String)result).isEmpty()) {
		return "Constrained failed";
	    }
	} catch (ScriptException e) {
	    e.printStackTrace();
	}
	return null;
    }

    public String checkTargetConstraints(Filter target, Filter source, int outputIndex) {
	boolean ok = false;	
	// The type match runs only when both ends are given and inputs are declared. The input at the
	// target's next target index must list the source's output data type, compared after trimming,
	// so source type "UInt8 " matches an option "UInt8". No input at that index rejects the
	// connection.
	if (target != null && source != null && checkInputs()) {
		int index = target.getNextTargetIndex();
		String dataType = source.getDataType(outputIndex);
		MetaInput input = getInput(index);
		if (input != null) {
			for (MetaInputOption option : input.getOptions()) {
				if (option.dataType != null && option.dataType.trim().equals(dataType.trim()))
					ok = true;
			}
		}
		if (!ok) {
			return "No valid input is defined";
		}
	}
	// The target constraint is evaluated whether the type match passed or was skipped, with the
	// same acceptance rule as checkSourceConstraints.
	ScriptEngine js = new ScriptEngineManager().getEngineByName("javascript");

	Bindings bindings = js.getBindings(ScriptContext.ENGINE_SCOPE);
	bindings.put("source",source);
	bindings.put("target",target);

	try {
	    Object result = js.eval( JS_CONSTRAINT.replace("%constraint", targetConstraint));
	    if (!(result instanceof String) || !((String)result).isEmpty()) {
		return "Constrained failed";
	    }
	} catch (ScriptException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * These getters substitute a fallback for a null field, while the two constraint getters
     * return their field as is.
     */
    public String getId() {
	return id != null ? id : "";
    }

    public String getName() {
	return name != null ? name : "";
    }

    public String getDescription() {
	return description != null ? description : "";
    }

    public String getMyriadTarget() {
	return myriadTarget != null ? myriadTarget : "Generic";
    }

    public int getColor() {
	return color;
    }

    public String getShape() {
	return shape != null ? shape : "";
    }

    public String getGroup() {
	return group != null ? group : "Other";
    }

    public String getType() {
	return type != null ? type : "";
    }

    /**
     * Only the exact string "hw" makes this true.
     */
    public boolean isHw() {
	return "hw".equals(type);
    }

    public String getSymbol() {
	return symbol != null ? symbol : "";
    }

    public String getStructure() {
	return structure != null ? structure : "";
    }

    public String getHeader() {
	return header != null ? header : "";
    }

    public String getFlags() {
	return flags != null ? flags : "";
    }

    public String getSourceConstraint() {
	return sourceConstraint;
    }

    public String getTargetConstraint() {
	return targetConstraint;
    }

    public int getMandatoryInputs() {
	return mandatoryInputs;
    }

    /**
     * Gives an empty string when no input exists at the index.
     */
    public String getInputInformation(int index) {
	if (getInput(index) != null) {
		return getInput(index).getInformation();
	}
	return "";
    }

    public int getSourceIndex() {
	return sourceIndex;
    }

    public String[] getCSources() {
	return cSources;
    }

    public String[] getAsmSources() {
	return asmSources;
    }

    public String[] getExternalAsmSources() {
	return externalAsmSources;
    }

}
