/*
 * Converts a diagram Model to and from GraphML XML, with DomUtils doing the DOM work. write first
 * declares a key for every data field, then emits one graph holding the pipeline settings, one
 * node per filter with nested output-buffer nodes, and one edge per source connection, using each
 * filter's list position as its node id. read walks the same layout: it picks the pipeline
 * settings out of the data elements, builds each filter from its MetaModel type id, records it
 * under its node id, and then rebuilds the connections whose two ends both resolve. The two
 * methods agree on key names and on the "outputbuffer" id prefix, so a change on one side must be
 * made on the other.
 */
package com.jaltalor.sipp.diagram.model.serialisation;

import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.model.Attribute;
import com.jaltalor.sipp.diagram.model.Connection;
import com.jaltalor.sipp.diagram.model.Filter;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * This serialisation class generates and parses XML files that are
 * GraphML compliant.
 * </p>
 */
public class GraphMl
{

	/**
	 * Legacy edge key holding the input index. write still emits it next to inputIndex, and read
	 * still accepts it, so files that carry only this key keep loading.
	 */
	@Deprecated
	private final static String INDEX = "index";
	private final static String INPUT_INDEX = "inputIndex";
	private final static String OUTPUT_INDEX = "outputIndex";
	public final static String XML_SCHEMA_NAMESPACE_TAG = "xsi";
	public final static String DEFAULT_GRAPHML_SCHEMA_LOCATION = "http://graphml.graphdrawing.org/xmlns/1.1/graphml.xsd";
	public final static String XML_SCHEMA_LOCATION_ATTRIBUTE = "schemaLocation";
	public final static String GRAPHML = "graphml";
	public final static String XMLNS = "xmlns";
	public final static String GRAPHML_XMLNS = "http://graphml.graphdrawing.org/xmlns";
	public final static String ATTR_VERSION = "version";
	/**
	 * Written as the version attribute of the root graphml element; read never checks it.
	 */
	public final static String GRAPH_VERSION = "2.1";
	public final static String G = "G";
	public final static String EDGEDEFAULT = "edgedefault";
	public final static String DIRECTED = "directed";
	public final static String KEY = "key";
	public final static String FOR = "for";
	public final static String ID = "id";
	public final static String ATTR_NAME = "attr.name";
	public final static String ATTR_TYPE = "attr.type";
	public final static String GRAPH = "graph";
	public final static String NODE = "node";
	public final static String EDGE = "edge";
	public final static String SOURCE = "source";
	public final static String TARGET = "target";
	public final static String DATA = "data";
	public final static String LABEL = "label";
	public final static String STRING = "string";
	public final static String FLOAT = "float";
	public final static String DOUBLE = "double";
	public final static String LONG = "long";
	public final static String BOOLEAN = "boolean";
	public final static String INT = "int";

	public final static String _DEFAULT  = "_default";

	/**
	 * Static method to read XML InputStream and parsed data according to implemented MetaModel
	 * @param in  InputStream XML InputStream to parse
	 * @param model Model  Reference to Model
	 * @param metamodel MetaModel Reference to MetaModel
	 */
	public static void read(InputStream in, Model model, MetaModel metamodel)
	{
		// Any failure, including a bad number, a missing id or an unknown filter, is caught at the
		// end, logged and thrown again, so no caller goes on with a partly read model.
		try
		{
			Document dom = DomUtils.newDocument(in);
			// A document that fails to load only logs and returns, leaving the model untouched;
			// unlike the other failures below, it throws nothing.
			if (dom == null)
			{
				Log.error("Failed to load document");
				return;
			}

			Map<String,String> map;
			// Stays null, so the element searches below are given no parent element to search
			// under.
			Element root = null;

			//Read Pipeline Data

			Element[] rootDatas = DomUtils.findElements(dom, root, DATA);
			// Later data elements with the same key overwrite earlier ones, because the map keeps
			// only the last value for each key.
			map = new HashMap<>();
			for(Element data : rootDatas)
			{
				String key = DomUtils.getAttribute(dom, data, KEY);
				String value = DomUtils.getText(dom, data);
				if(key != null && value != null)
				{
					map.put(key, value);
				}
			}
			if(map.containsKey("includes"))
			{
				model.setIncludes(map.get("includes"));
			}
			if(map.containsKey("binary"))
			{
				model.setBinary(map.get("binary"));
			}
			if(map.containsKey("shaveFirst"))
			{
				model.setShaveFirst(map.get("shaveFirst"));
			}
			if(map.containsKey("shaveLast"))
			{
				model.setShaveLast(map.get("shaveLast"));
			}
			if(map.containsKey("mkPath"))
			{
				model.setMkPath(map.get("mkPath"));
			}
			if(map.containsKey("myriadTarget"))
			{
				// The model converts the stored text to an int with convertMyriadTarget; write
				// turns it back to text with the same-named method, so both sides must keep
				// matching forms.
				model.setMyriadTarget(new Integer(model.convertMyriadTarget(map.get("myriadTarget"))));
			}

			//Read filters
			Map<String, Filter> filters = new HashMap<>();
			Element[] nodes = DomUtils.findElements(dom, root, NODE);

			for(Element node : nodes)
			{
				String id = DomUtils.getAttribute(dom, node, ID);
				//check node isn't outputbuffer
				if (id.contains("outputbuffer") == false)
				{
					Element[] nodeDatas = DomUtils.findElements(dom, node, DATA);
					map = new HashMap<>();
					for(Element data: nodeDatas)
					{
						String key = DomUtils.getAttribute(dom, data, KEY);
						String value = DomUtils.getText(dom, data);
						if(key != null && value != null)
						{
							map.put(key, value);
						}
					}
					// This "id" is a data key naming the filter's type in the MetaModel, not the
					// node's id attribute. A node without it creates no filter, and edges that
					// point at it are dropped later.
					if(map.containsKey("id"))
					{
						Filter filter = new Filter(metamodel.getFilter(map.get("id")));
						// Keyed by the node id attribute, which is what edge source and target
						// attributes refer to; write uses the list positions "0", "1" and so on.
						filters.put(id, filter);
						// These switches record whether a nested output buffer already supplied
						// numPl or dataType. If one did, the node-level value is ignored; if none
						// did, the node-level value goes to buffer 0.
						boolean numberOfPlanesSw = true;
						boolean dataTypeSw = true;
						//Read buffer numbers for node
						Element[] outputbuffers = DomUtils.findElements(dom, node, NODE);
						for (Element outputbuffer : outputbuffers)
						{
							String outputBufferID = DomUtils.getAttribute(dom, outputbuffer, ID);
							// the buffer number follows the "outputbuffer" prefix
							int outputBufferNumber =  Integer.parseInt(outputBufferID.substring(12));

							Element[] outputBufferDatas = DomUtils.findElements(dom, outputbuffer, DATA);
							Map<String,String> outputBuffersMap = new HashMap<>();
							for(Element data : outputBufferDatas)
							{
								String key = DomUtils.getAttribute(dom, data, KEY);
								String value = DomUtils.getText(dom, data);
								if(key != null && value != null)
								{
									outputBuffersMap.put(key, value);
								}
							}
							if (outputBuffersMap.containsKey("numPl"))
							{
								filter.setNumPl(outputBufferNumber, outputBuffersMap.get("numPl"));
								numberOfPlanesSw = false;
							}
							if (outputBuffersMap.containsKey("dataType"))
							{
								filter.setDataType(outputBufferNumber, outputBuffersMap.get("dataType"));
								dataTypeSw = false;
							}
						}
						if(map.containsKey("name"))
						{
							filter.setName(map.get("name"));
						}
						if(map.containsKey("description"))
						{
							filter.setDescription(map.get("description"));
						}
						if(map.containsKey("flags"))
						{
							filter.setFlags(map.get("flags"));
						}
						// The fallback applies only when no nested buffer carried a dataType, for
						// files with a single dataType on the node itself.
						if (map.containsKey("dataType") && dataTypeSw)
						{
							filter.setDataType(0, map.get("dataType"));
						}
						
						if (map.containsKey("outW"))
						{
							filter.setOutW(map.get("outW"));
						}
						if (map.containsKey("outH"))
						{
							filter.setOutH(map.get("outH"));
						}
						if (map.containsKey("userImgSize"))
						{
							filter.setUserDefinedImgSize(map.get("userImgSize"));
						}
						if (map.containsKey("userDataType"))
						{
							filter.setUserDefinedDataType(map.get("userDataType"));
						}
						// Same fallback as dataType: a node-level numPl fills buffer 0 only when
						// no output buffer set one.
						if (map.containsKey("numPl") && numberOfPlanesSw)
						{
							filter.setNumPl(0, map.get("numPl"));
						}
						if(map.containsKey("symbol"))
						{
							filter.setSymbol(map.get("symbol"));
						}
						// The location is set only when x and y are both present. A non-integer
						// value throws NumberFormatException, which reaches the catch at the end.
						if(map.containsKey("x") && map.containsKey("y"))
						{
							filter.setLocation(new Point(
									Integer.parseInt(map.get("x")),
									Integer.parseInt(map.get("y"))));
						}
						if(map.containsKey("w") && map.containsKey("h"))
						{
							filter.setSize(new Dimension(
									Integer.parseInt(map.get("w")),
									Integer.parseInt(map.get("h"))));
						}
						// The filter's attribute list comes from its MetaModel definition, so only
						// attributes that type declares are read. Data keys matching no attribute
						// id are ignored, and attributes missing from the file keep whatever value
						// the new Filter gave them.
						for(Attribute att : filter.getAttributes())
						{
							if(map.containsKey(att.getId()))
							{
								att.setValue(map.get(att.getId()));
							}
						}
						model.add(filter);
					}
				}
			}
			//Read connections
			Element[] edges = DomUtils.findElements(dom, root, EDGE);
			for(Element edge : edges)
			{
				DomUtils.getAttribute(dom, edge, "id");
				final String sourceId = DomUtils.getAttribute(dom, edge, "source");
				final String targetId = DomUtils.getAttribute(dom, edge, "target");
				Filter source = filters.get(sourceId);
				Filter target = filters.get(targetId);
				// An edge whose source or target id names no read filter is dropped without
				// logging.
				if(source != null && target !=  null)
				{
					Connection connection = new Connection();
					Element[] edgeDatas = DomUtils.findElements(dom, edge, DATA);
					map = new HashMap<>();
					for(Element data: edgeDatas)
					{
						String key = DomUtils.getAttribute(dom, data, KEY);
						String value = DomUtils.getText(dom, data);
						if(key != null && value != null)
						{
							map.put(key, value);
						}
					}
					if(map.containsKey(INDEX)) // For backward compatibility
					{
						connection.setInputIndex(Integer.parseInt(map.get(INDEX)));
					}
					// Checked after the legacy key, so when a file has both, inputIndex wins.
					// write gives both the same value, so either way the result matches.
					if(map.containsKey(INPUT_INDEX))
					{
						connection.setInputIndex(Integer.parseInt(map.get(INPUT_INDEX)));
					}
					if(map.containsKey(OUTPUT_INDEX))
					{
						connection.setOutputIndex(Integer.parseInt(map.get(OUTPUT_INDEX)));
					}
					if(map.containsKey("kernel"))
					{
						connection.setKernel(map.get("kernel"));
					}

					// The connection is attached to its two filters only after all its data has
					// been applied.
					connection.reconnect(source, target);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			Log.error("Parse Error");
			// The cause is kept both in the message and as the chained exception, so callers see
			// one exception type for any parse failure.
			throw new IllegalArgumentException("Parse Error: " + e, e);
		}
	}

	/**
	 * Static method to write XML OutputStream according to the Model
	 * @param os  OutputStream XML OutputStream to Generate
	 * @param model Model  Reference to Model
	 */
	public static void write(OutputStream os, Model model)
	{
		// GraphML places key declarations before the graph element, so all keys are created first
		// and the graph content is appended after them.
		Document dom = DomUtils.newDocument();

		//Create Root
		Element root = DomUtils.addElementNode(dom, null, GRAPHML);
		DomUtils.addAttribute(dom, root, XMLNS, GRAPHML_XMLNS);
		DomUtils.addAttribute(dom, root, ATTR_VERSION, GRAPH_VERSION);

		//Declare Attributes:
		createKey(dom, root, GRAPH, "includes", STRING);
		createKey(dom, root, GRAPH, "binary", STRING);
		createKey(dom, root, GRAPH, "shaveFirst", INT);
		createKey(dom, root, GRAPH, "shaveLast", INT);
		createKey(dom, root, GRAPH, "mkPath", STRING);
		createKey(dom, root, GRAPH, "myriadTarget", INT);
		createKey(dom, root, NODE, "id", STRING);
		createKey(dom, root, NODE, "name", STRING);
		createKey(dom, root, NODE, "description", STRING);
		createKey(dom, root, NODE, "flags", STRING);
		createKey(dom, root, NODE, "dataType", STRING);
		createKey(dom, root, NODE, "outW", STRING);
		createKey(dom, root, NODE, "outH", STRING);
		List<Filter> filters = model.getFilters();
		
		for(Filter filter : filters)
		{
			// The userImgSize key is declared at most once, and only when some filter has the flag
			// set to "true". The per-node data below is written under the same condition, so no
			// data element points at an undeclared key.
			if("true".equals(filter.getUserDefinedImgSize()))
			{
				createKey(dom, root, NODE, "userImgSize", STRING);
				break;
			}
		}
		for(Filter filter : filters)
		{
			if("true".equals(filter.getUserDefinedDataType()))
			{
				createKey(dom, root, NODE, "userDataType", STRING);
				break;
			}
		}
		createKey(dom, root, NODE, "numPl", STRING);
		createKey(dom, root, NODE, "symbol", STRING);
		createKey(dom, root, NODE, "x", INT);
		createKey(dom, root, NODE, "y", INT);
		createKey(dom, root, NODE, "w", INT);
		createKey(dom, root, NODE, "h", INT);

		//Ensure no duplicates.
		Set<String> attributes = new HashSet<>();
		for(Filter filter : filters)
		{
			for(Attribute attribute : filter.getAttributes())
			{
				if(!attributes.contains(attribute.getId()))
				{
					attributes.add(attribute.getId());
					createKey(dom, root, NODE, attribute.getId(), STRING);
				}
			}
		}
		createKey(dom, root, EDGE, INDEX, INT);
		createKey(dom, root, EDGE, INPUT_INDEX, INT);
		createKey(dom, root, EDGE, OUTPUT_INDEX, INT);
		createKey(dom, root, EDGE, "kernel", STRING);

		//Create Root Graph:
		Element graph = DomUtils.addElementNode(dom, root, GRAPH);
		DomUtils.addAttribute(dom, graph, ID, "Pipeline");
		DomUtils.addAttribute(dom, graph, EDGEDEFAULT, DIRECTED);

		Element data;

		//Write Pipeline:
		data = DomUtils.addTextNode(dom, graph, DATA, model.getIncludes());
		DomUtils.addAttribute(dom, data, KEY, "includes");
		data = DomUtils.addTextNode(dom, graph, DATA, model.getBinary());
		DomUtils.addAttribute(dom, data, KEY, "binary");
		data = DomUtils.addTextNode(dom, graph, DATA, model.getShaveFirst());
		DomUtils.addAttribute(dom, data, KEY, "shaveFirst");
		data = DomUtils.addTextNode(dom, graph, DATA, model.getShaveLast());
		DomUtils.addAttribute(dom, data, KEY, "shaveLast");
		data = DomUtils.addTextNode(dom, graph, DATA, model.getMkPath());
		DomUtils.addAttribute(dom, data, KEY, "mkPath");
		data = DomUtils.addTextNode(dom, graph, DATA, model.convertMyriadTarget(model.getMyriadTarget()));
		DomUtils.addAttribute(dom, data, KEY, "myriadTarget");

		//Write Filters:
		int index = 0;
		Element outputbuffer;
		Element node;
		for(Filter filter : filters)
		{
			node = DomUtils.addElementNode(dom, graph, NODE);
			// The node id is the filter's position in the list. The edges below find it again
			// through filters.indexOf, so the list must not change between the two loops.
			DomUtils.addAttribute(dom, node, ID, String.valueOf(index));
			//write output buffers here into node
			for(int bufferIndex = 0; bufferIndex < filter.getNumberOfOutputBuffers(); bufferIndex++)
			{
				outputbuffer = DomUtils.addElementNode(dom, node, NODE);
				DomUtils.addAttribute(dom, outputbuffer, ID, ("outputbuffer" + bufferIndex));
				data = DomUtils.addTextNode(dom, outputbuffer, DATA, filter.getDataType(bufferIndex));
				DomUtils.addAttribute(dom, data, KEY, "dataType");
				data = DomUtils.addTextNode(dom, outputbuffer, DATA, filter.getNumPl(bufferIndex));
				DomUtils.addAttribute(dom, data, KEY, "numPl");
			}
			
			data = DomUtils.addTextNode(dom, node, DATA, filter.getName());
			DomUtils.addAttribute(dom, data, KEY, "name");
			data = DomUtils.addTextNode(dom, node, DATA, filter.getId());
			DomUtils.addAttribute(dom, data, KEY, "id");
			data = DomUtils.addTextNode(dom, node, DATA, filter.getDescription());
			DomUtils.addAttribute(dom, data, KEY, "description");
			data = DomUtils.addTextNode(dom, node, DATA, filter.getFlags());
			DomUtils.addAttribute(dom, data, KEY, "flags");
			data = DomUtils.addTextNode(dom, node, DATA, filter.getOutW());
			DomUtils.addAttribute(dom, data, KEY, "outW");
			data = DomUtils.addTextNode(dom, node, DATA, filter.getOutH());
			DomUtils.addAttribute(dom, data, KEY, "outH");
			if ("true".equals(filter.getUserDefinedImgSize()))
			{
				data = DomUtils.addTextNode(dom, node, DATA, filter.getUserDefinedImgSize());
				DomUtils.addAttribute(dom, data, KEY, "userImgSize");
			}
			if ("true".equals(filter.getUserDefinedDataType()))
			{
				data = DomUtils.addTextNode(dom, node, DATA, filter.getUserDefinedDataType());
				DomUtils.addAttribute(dom, data, KEY, "userDataType");
			}
			data = DomUtils.addTextNode(dom, node, DATA, filter.getSymbol());
			DomUtils.addAttribute(dom, data, KEY, "symbol");
			// Location and size are written as plain integers from the draw2d Point and Dimension,
			// matching the int keys declared for x, y, w and h.
			data = DomUtils.addTextNode(dom, node, DATA, String.valueOf(filter.getLocation().x));
			DomUtils.addAttribute(dom, data, KEY, "x");
			data = DomUtils.addTextNode(dom, node, DATA, String.valueOf(filter.getLocation().y));
			DomUtils.addAttribute(dom, data, KEY, "y");
			data = DomUtils.addTextNode(dom, node, DATA, String.valueOf(filter.getSize().width));
			DomUtils.addAttribute(dom, data, KEY, "w");
			data = DomUtils.addTextNode(dom, node, DATA, String.valueOf(filter.getSize().height));
			DomUtils.addAttribute(dom, data, KEY, "h");
			// Every attribute of the filter is written under its own id, which matches a key
			// declared by the deduplicating loop above.
			for(Attribute attribute : filter.getAttributes())
			{
				data = DomUtils.addTextNode(dom, node, DATA, attribute.getValue());
				DomUtils.addAttribute(dom, data, KEY, attribute.getId());
			}
			index++;
		}

		//Write Connections:
		index = 0;
		for(Filter filter : filters)
		{
			for(Connection connection : filter.getSourceConnections())
			{
				Element edge = DomUtils.addElementNode(dom, graph, EDGE);
				DomUtils.addAttribute(dom, edge, ID, String.valueOf(index));
				// indexOf compares against the same list that gave the node ids. An endpoint
				// filter not in the list yields "-1", which read cannot resolve, so that edge is
				// dropped on reload.
				DomUtils.addAttribute(dom, edge, SOURCE, String.valueOf(filters.indexOf(connection.getSource())));
				DomUtils.addAttribute(dom, edge, TARGET, String.valueOf(filters.indexOf(connection.getTarget())));
				// The input index goes out under both the legacy and the current key, so readers
				// that know only the legacy key still get it.
				data = DomUtils.addTextNode(dom, edge, DATA, String.valueOf(connection.getInputIndex()));
				DomUtils.addAttribute(dom, data, KEY, INDEX);
				data = DomUtils.addTextNode(dom, edge, DATA, String.valueOf(connection.getInputIndex()));
				DomUtils.addAttribute(dom, data, KEY, INPUT_INDEX);
				data = DomUtils.addTextNode(dom, edge, DATA, String.valueOf(connection.getOutputIndex()));
				DomUtils.addAttribute(dom, data, KEY, OUTPUT_INDEX);
				data = DomUtils.addTextNode(dom, edge, DATA, connection.getKernel());
				DomUtils.addAttribute(dom, data, KEY, "kernel");
				index++;
			}
		}

		//Create the XML File
		DomUtils.create(dom, os, true);
	}

	/**
	 * Static method to Create a GraphML compliant XML Key entry
	 * @param dom  Document XML Document context
	 * @param root Element XML Element context
	 * @param forWhat String Name of the node to apply this key to
	 * @param name String Key name
	 * @param type String value type
	 */
	private static void createKey(Document dom, Element root, String forWhat, String name, String type)
	{
		// The key's id and attr.name are both set to the field name; data elements point at it
		// through their key attribute, and read matches on that same string.
		Element key = DomUtils.addElementNode(dom, root, KEY);
		DomUtils.addAttribute(dom, key, ID, name);
		DomUtils.addAttribute(dom, key, FOR, forWhat);
		DomUtils.addAttribute(dom, key, ATTR_NAME, name);
		DomUtils.addAttribute(dom, key, ATTR_TYPE, type);
	}

}
