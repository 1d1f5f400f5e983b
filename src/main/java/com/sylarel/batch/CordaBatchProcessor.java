package com.sylarel.batch;

import com.sylarel.CordaEmbedder;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** Batch processes XML source files for creating images offline. An
 * example of the source XML is as follows:
 *
 * <pre>
 * &lt;CHART&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;LANGUAGE&gt;EN&lt;/LANGUAGE&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;USECACHE&gt;true&lt;/USECACHE&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;WIDTH&gt;450&lt;/WIDTH&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;HEIGHT&gt;250&lt;/HEIGHT&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;SVGTEMPLATE&gt;c:\TestSvgTemplate.svg&lt;/SVGTEMPLATE&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;DATA GRAPH="Default" SOURCE="c:/corda/SampleContents/testdata.xml" 
 *&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;METHOD="LOCALAPP" TABLE="data" /&gt;
 *&nbsp;&nbsp;&nbsp;&nbsp;&lt;SERVERSIDEIMAGE&gt;c:\testBatchImage.png&lt;/SERVERSIDEIMAGE&gt;
 *&lt;/CHART&gt;
 * </pre>
 *
 * The above sample shows how to manually build the PCXML without using
 * an external file as well as other requests that can be submited to
 * the CORDA Embedded class.
 */

public class CordaBatchProcessor extends XMLTextParser {
    /*
      Variables ...
    */

    /** Contains a Hashtable of all files to be processed listed in the
      *  arguments
      */
    public Hashtable filesToProcess = new Hashtable();
    /** Contains a running total number of files requested to be
      *  processed as determined by the arguments set.
      */
    public int totalFilesToProcess;

    /** File processing information ... used to keep track of the XML
      *  tags contained in the file.
      */
    public String currentElementTag, textBetweenTags, pcxmlText;
    public Hashtable attributes;
    public boolean insideJobTag, insidePCXMLTag;

    /** Global arguments that are available to the work functions in
      * the class. Initial values are set to defaults.
      */
    public String language = "EN";
    public String externalServerAddress = "http://localhost:2001";
    public String internalCommPortAddress = "http://localhost:2002";
    public String password;
    public boolean debug = false;
    /** Set when a listed file could not be processed; main then exits with status 1.
      */
    public boolean fileSkipped = false;

    /** Global variable that represents the CORDA Embedded class
      */
    public CordaEmbedder pcb;

/* flow */

    /** CordaBatchProcessor parses and processes files that contain
     * image requests.
     * @param args Array of arguments that sets the processing information
     */
    public CordaBatchProcessor(String[] args) {
	// Reads the command line options and file names
	if(!processArgs(args)) {
	    // User is requesting help or something went wrong
	    presentHelpMessage();
	    return;
	}
	// Check to see if there are files to process
	if(totalFilesToProcess == 0) {
	    System.out.println("Error: No command files listed to process");
	    return;
	}
	// Presents some feedback on what the application is doing
	if(debug) {
	    showDebugInitMessage();
	}
	// Begin to process the files from the 'Files-to-process list'
	processFiles();

    }

    /** Main method for processing the arguments.
      */
    public static void main(String[] args) {
	System.exit(new CordaBatchProcessor(args).fileSkipped ? 1 : 0);
    }
/* parsing protected methods */

    /** Used during the initial XML document element parsing process
      * to set values. This function is used to set values given the
      * current tag.
      * @param t The text string element type
      */
    protected void setInitElementState(String t) {
	currentElementTag = t;
	attributes = new Hashtable();
	textBetweenTags = "";
	// Only the first CHART element creates a fresh CordaEmbedder; a nested CHART while
	// insideJobTag is already set is treated as an ordinary element.
	if (!insideJobTag&&t.toUpperCase().equals("CHART")) { // First time element
	    insideJobTag = true;
	    // Create the CORDA class instance
	    pcb = new CordaEmbedder();
	    // Move the global attributes to the CORDA class on creation
	    pcb.internalCommPortAddress=internalCommPortAddress;
	    pcb.externalServerAddress=externalServerAddress;
	    pcb.language=language;
	    if(password!=null) {
		pcb.password=password;
	    }
	} else if (!insideJobTag) {
	    return;
	}
    }
    /** Sets some closing element tag information.
      * @param name The text string element type
      */
    protected void setEndTagFinishState(String name) {
	String t = name.toUpperCase();
	if (!insideJobTag) { // not in a Job tag
	    return;
	}
	if( textBetweenTags==null ) { // Make sure its not null
	    textBetweenTags = "";
	} else {
	    textBetweenTags = textBetweenTags.trim();
	}
	// While inside PCXML every end tag is re-emitted into pcxmlText instead of being dispatched,
	// so PCXML may contain tags named like the commands below without triggering them.
	if(insidePCXMLTag) { // In the middle of processing PCXML
	    if(t.equals("PCXML")) {
		insidePCXMLTag = false;
		pcb.addPCXML(pcxmlText);
		if(debug) {
		    System.out.println("Applied PCXML (addPCXML) is '"+pcxmlText+"'");
		}
	    } else {
		// Text is trimmed before it is appended, so leading and trailing whitespace inside PCXML
		// elements is dropped.
		pcxmlText= pcxmlText+textBetweenTags+"</"+name+">";
	    }
	} else if (t.equals("CHART")) { // Looking for the outside tag ...
	    insideJobTag = false;
	} else if (t.equals("APPEARANCEFILE")) {
	    if(textBetweenTags.length()>0) {
		pcb.appearanceFile=textBetweenTags;
	    } else {
		System.out.println("ERROR: Appearance File is empty");
	    }
	} else if (t.equals("APPENDSERVERINFOSLASH")) {
	    // Any value other than TRUE, in any case, including an empty one, sets the flag to false.
	    if(textBetweenTags.toUpperCase().equals("TRUE")) {
		pcb.appendServerInfoSlash=true;
	    } else {
		pcb.appendServerInfoSlash=false;
	    }
	} else if (t.equals("BGCOLOR")) {
	    pcb.bgColor=textBetweenTags;
	} else if (t.equals("CLUSTERMONITORADDRESS")) {
	    pcb.clusterMonitorAddress = textBetweenTags;
	} else if (t.equals("EXTERNALSERVERADDRESS")) {
	    pcb.externalServerAddress = textBetweenTags;
	} else if (t.equals("EXTRAHTMLATTRIBUTES")) {
	    pcb.extraHTMLAttributes=textBetweenTags;
	} else if (t.equals("EXTRACTSCOMMANDS")) {
	    pcb.extraCTSCommands=textBetweenTags;
	} else if (t.equals("FALLBACK")) {
	    pcb.fallback=textBetweenTags;
	} else if (t.equals("HEIGHT")) {
	    // A non-numeric value leaves the previous height unchanged and is reported only in debug
	    // mode.
	    try {
		pcb.height = Integer.parseInt(textBetweenTags);
	    } catch(Exception e) {
		if(debug) {
		    System.out.println("Error parsing height from XML batch file '"+textBetweenTags+"' --- "+e);
		}
	    }
	} else if (t.equals("HTMLHEIGHT")) {
	    pcb.htmlHeight=textBetweenTags;
	} else if (t.equals("HTMLWIDTH")) {
	    pcb.htmlWidth=textBetweenTags;
	} else if (t.equals("IMAGETYPE")) {
	    pcb.imageType=textBetweenTags;
	} else if (t.equals("INTERNALCOMMPORTADDRESS")) {
	    pcb.internalCommPortAddress = textBetweenTags;
	} else if (t.equals("LANGUAGE")) {
	    pcb.language=textBetweenTags;
	} else if (t.equals("MAKEFULLREQUEST")) {
	    if(textBetweenTags.toUpperCase().equals("TRUE")) {
		pcb.makeFullRequest=true;
	    } else {
		pcb.makeFullRequest=false;
	    }
	} else if (t.equals("MAXREQUESTLENGTH")) {
	    try {
		pcb.maxRequestLength = Integer.parseInt(textBetweenTags);
	    } catch(Exception e) {
		if(debug) {
		    System.out.println("Error parsing length from XML batch file '"+textBetweenTags+"' --- "+e);
		}
	    }
	} else if (t.equals("PASSWORD")) {
	    pcb.password=textBetweenTags;
	} else if (t.equals("PCSCRIPT")) {
	    pcb.pcScript=textBetweenTags;
	} else if (t.equals("RETURNDESCRIPTIVELINK")) {
	    if(textBetweenTags.toUpperCase().equals("TRUE")) {
		pcb.returnDescriptiveLink=true;
	    } else {
		pcb.returnDescriptiveLink=false;
	    }
	} else if (t.equals("SVGTEMPLATE")) {
	    pcb.svgTemplate=textBetweenTags;
	} else if (t.equals("USECACHE")) {
	    if(textBetweenTags.toUpperCase().equals("TRUE")) {
		pcb.useCache=true;
	    } else {
		pcb.useCache=false;
	    }
	} else if (t.equals("USELOGDATA")) {
	    if(textBetweenTags.toUpperCase().equals("TRUE")) {
		pcb.useLogData=true;
	    } else {
		pcb.useLogData=false;
	    }
	} else if (t.equals("USERAGENT")) {
	    pcb.userAgent=textBetweenTags;
	} else if (t.equals("WIDTH")) {
	    try {
		pcb.width = Integer.parseInt(textBetweenTags);
	    } catch(Exception e) {
		if(debug) {
		    System.out.println("Error parsing width from XML batch file '"+textBetweenTags+"' --- "+e);
		}
	    }
	} else if (t.equals("ADDOBJECTPARAMTAG")) {
	    // Attributes are looked up upper case because addAttributeToHashtable stores keys upper
	    // case outside PCXML.
	    String paramName = (String) attributes.get("NAME");
	    String value = (String) attributes.get("VALUE");
	    if(paramName==null||value==null) {
		if(debug) {
		    System.out.println("addObjectParamTag missing attributes name='' or value=''");
		}
	    } else {
		pcb.addObjectParamTag(paramName,value);
	    }
	} else if (t.equals("COMMANDFILE")) {
	    pcb.loadCommandFile(textBetweenTags);
	} else if (t.equals("SERVERSIDEIMAGE")) {
	    pcb.loadServerSideImage(textBetweenTags);
	} else if (t.equals("RESETPCXML")) {
	    pcb.resetPCXML();
	} else if (t.equals("SAVEIMAGETOAPPSERVER")) {
	    pcb.saveImageToAppServer(textBetweenTags,"");
	} else if (t.equals("SAVEIMAGETOCORDASERVER")) {
	    pcb.saveImageToCordaServer(textBetweenTags);
	} else if (t.equals("DATA")) {
	    // Inline data given between <Data graph='...'> and </Data>
	    String graph = (String) attributes.get("GRAPH");
	    // textBetweenTags is never null at this point, so only a missing GRAPH attribute skips the
	    // data.
	    if(graph!=null&&textBetweenTags!=null) {
		pcb.setData(graph,textBetweenTags);
	    } else {
		if(debug) {
		    System.out.println("Data missing attributes graph='' or ></Data");
		}
	    }
	} else {
	    if (debug) {
		System.out.println("Ignored unknown ending tag '"+name+"'");
	    }
	}
	// Finally reset the betweenTag conents
	textBetweenTags = "";
    }
    /** Stores all attribute key/values pairs read from the XML.
      * Keys are stored upper case unless they belong to PCXML being built.
      * @param k The key value
      * @param v The value data
      */
    protected void addAttributeToHashtable(String k,String v) {
	if(!insideJobTag) {
	    return;
	}
	// Attribute case is kept inside PCXML so the rebuilt markup matches the source.
	if(insidePCXMLTag) {
	    attributes.put(k,v);
	} else {
	    attributes.put(k.toUpperCase(),v);
	}
    }
    /** Method that checks to see of the PCXML start tag has been
      * processed and any additional tag processing related to the
      * start element.
      * @param m The XML tag element name
      * @param isEmpty Checks to see of there is an 'empty' tag of not
      */
    protected void setBeginTagFinishState(String m, boolean isEmpty) {
	if(!insideJobTag) { // Not in a Job tag
	    return;
	}
	// A non-empty PCXML start begins collecting inline markup; an empty PCXML tag is instead
	// handled further down as a SOURCE reference.
	if(!isEmpty&&!insidePCXMLTag&&m.toUpperCase().equals("PCXML")) {
	    insidePCXMLTag = true;
	    pcxmlText = "";
	} else if (insidePCXMLTag) { // Start or empty tag
	    String tag = "", aTag;
	    pcxmlText = pcxmlText + "<" + m;
	    // Hashtable order is unspecified, so attributes may be written back in a different order
	    // than in the source; values are wrapped in single quotes without escaping.
	    if(attributes.size()>0) {
		Enumeration attribKeys = attributes.keys();
		while(attribKeys.hasMoreElements()) {
		    aTag = (String) attribKeys.nextElement();
		    pcxmlText=pcxmlText+" "+aTag+"='"+attributes.get(aTag)+"'";
		}
	    }
	    if(isEmpty) {
		pcxmlText = pcxmlText + "/";
	    }
	    pcxmlText = pcxmlText + ">";
	} else if(isEmpty&&m.toUpperCase().equals("PCXML")) {
	    String uri = (String)attributes.get("SOURCE");
	    if(uri==null) {
		if(debug) {
		    System.out.println("PCXML missing attributes source=''");
		}
	    } else {
		pcb.loadPCXML(uri);
	    }
	} else if(isEmpty && m.toUpperCase().equals("ADDOBJECTPARAMTAG")) {
	    String name = (String) attributes.get("NAME");
	    String value = (String) attributes.get("VALUE");
	    if(name==null||value==null) {
		if(debug) {
		    System.out.println("addObjectParamTag missing attributes name='' or value=''");
		}
	    } else {
		pcb.addObjectParamTag(name,value);
	    }
	} else if(isEmpty && m.toUpperCase().equals("DATA")) {
	    String graph = (String)attributes.get("GRAPH");
	    String source = (String)attributes.get("SOURCE");
	    String method = (String)attributes.get("METHOD");
	    String table = (String)attributes.get("TABLE");
	    if(graph==null||source==null) {
		if(debug) {
		    System.out.println("Data missing attributes name='' or source=''");
		}
	    } else {
		pcb.loadData(graph,source,method,table);
	    }
	} else if(isEmpty && m.toUpperCase().equals("RESETPCXML")) {
	    pcb.resetPCXML();
	} else if(isEmpty && m.toUpperCase().equals("DBQUERY")) {
	    String name = (String) attributes.get("NAME");
	    String dbDriver = (String) attributes.get("DRIVER");
	    String dbURL = (String) attributes.get("DATABASE");
	    String dbUser = (String) attributes.get("USER");
	    String dbPassword = (String) attributes.get("PASSWORD");
	    String dbQuery = (String) attributes.get("QUERY");
	    pcb.setDBQuery(name, dbDriver, dbURL, dbUser, dbPassword, dbQuery);
	} else if(isEmpty) {
	    if (debug) {
		System.out.println("Ignored empty tag '"+m+"'");
	    }
	}
    }
    /** Adds data between the start and end tags to the current
      * element being processed.
      * @param data The data stored between the tags.
      */
    protected void addDataBetweenTags(String data) {
	if(!insideJobTag) {
	    return;
	}
	// Only the latest text chunk is kept; the value is overwritten, not appended.
	textBetweenTags = data;
    }

/* processing functions */

    private void processFileText(StringBuffer b) {
	// Both flags are reset per file so state left by a malformed earlier file does not leak into
	// the next one.
	insideJobTag=insidePCXMLTag=false;
	// Now parse out the XML tags for processing
	parseXML(b);
    }

    /** Processes the list of files to create the images listed from
	  * the command line arguments. 
	  */
    private void processFiles() {
	String filename = "";
	DataInputStream in = null; // File stream
	for(int n=0; n < totalFilesToProcess; n++) {
	    // Files are stored under the keys "0", "1", ... in the order given, so this loop keeps
	    // command-line order.
	    filename=(String)filesToProcess.get(Integer.toString(n));
	    try {
		// Open the file to parse the raw datapoint information
		in = new DataInputStream(new FileInputStream(filename));
		int avail;
		StringBuffer realData = new StringBuffer();
		// Reading stops once available() reports 0, which for a local file stream normally means
		// the end of the file.
		while((avail=in.available() )> 0 ) {
		    byte inData[] = new byte[avail];
		    if(in.read(inData)!=-1){
			char [] charConvert = new char[avail];
			for(int convElems=0;convElems<avail;convElems++) {
			    // Each byte becomes one char, so only single-byte content such as ASCII is read
			    // faithfully; multi-byte UTF-8 text is altered.
			    charConvert[convElems]=(char) inData[convElems];
			}
			realData.append(charConvert);
		    } else {
			break;
		    }
		}
		if(debug) {
		    System.out.println("\nProcessing file '"+filename+"'");
		}
		processFileText(realData);
	    } catch (Exception e) {
		System.out.println("Error: Processing file '"+filename+"' ("+e.toString()+") -- File skipped.");
		fileSkipped = true;
	    } finally {
		try {
		    if(in!=null) {
			in.close();
		    }
		} catch (Exception e) {
		    // nothing to do
		}
	    }
	}
    }

    /** Processes the arguments listed from the command line.
      */
    private boolean processArgs(String[] arguments) {
	// Returning false shows the help text, so running with no arguments prints usage.
	if(arguments==null||arguments.length<=0) {
	    return false;
	}
	// Options are only recognised before the first file name
	boolean foundFile = false;
	// The first argument that is not an option turns foundFile on; from then on every argument,
	// even one starting with '-', is taken as a file name.
	for(int n=0;n<arguments.length;n++) {
	    if(!foundFile&&arguments[n].equals("-externalServerAddress")) {
		// A value flag given last is reported but does not stop the run.
		if(n+1<arguments.length) {
		    externalServerAddress=new String(arguments[++n]);
		} else {
		    System.out.println("Error: No value specified for the arg '-externalServerAddress <value>'");
		}
	    } else if(!foundFile&&arguments[n].equals("-internalCommPortAddress")) {
		if(n+1<arguments.length) {
		    internalCommPortAddress=new String(arguments[++n]);
		} else {
		    System.out.println("Error: No value specified for the arg '-internalCommPortAddress <value>'");
		}
	    } else if(!foundFile&&arguments[n].equals("-debug")) {
		debug = true;
	    } else if(!foundFile&&arguments[n].equals("-language")) {
		if(n+1<arguments.length) {
		    language=new String(arguments[++n]);
		} else {
		    System.out.println("Error: No value specified for the arg '-language <value>'");
		}
	    } else if(!foundFile&&arguments[n].equals("-pw")) {
		if(n+1<arguments.length) {
		    password=new String(arguments[++n]);
		} else {
		    System.out.println("Error: No value specified for the password arg '-pw <value>'");
		}
	    } else if(!foundFile&&arguments[n].startsWith("-")) {
		System.out.println("Unknown argument type '"+arguments[n]+"' -- Check your command line.");
		return false;
	    } else {
		foundFile = true;
		filesToProcess.put(Integer.toString(totalFilesToProcess),arguments[n]);
		totalFilesToProcess++;
	    }
	}
	return true;
    }

    /* private methods */

    /** Used to print out the help message. */
    private void presentHelpMessage()
    {
	System.out.println("Usage: CordaBatchProcessor <options> <source files>");
	System.out.println("Where possible options include:");
	System.out.println("\t-externalServerAddress <Address>    Server external address (Port address)");
	System.out.println("\t-internalCommPortAddress <Address>  Server internal address (Comm Port Address)");
	System.out.println("\t-debug                              Display Debug Information");
	System.out.println("\t-language <Language Encoding>       Language Encoding is 'EN' for English");
	System.out.println("\t-pw <password>                      Password used for saving images");
	System.out.println("");
    }

    /** Used to display the debug initial information message.
      */
    private void showDebugInitMessage()
    {
	System.out.println("Batch Processor has begun processing.");
	System.out.println("Current settings are as follows:");
	System.out.println("---- externalServerAddress is set to '"+externalServerAddress+"'");
	System.out.println("---- internalCommPortAddress is set to '"+internalCommPortAddress+"'");
	System.out.println("---- language is set to '"+language+"'");
	// The password itself is never printed
	System.out.println("---- Password (pw) is set to '"+(password==null?null:"********")+"'");
	if(debug) {
	    System.out.println("---- Debug has been turned on");
	}
	System.out.println("---- '"+Integer.toString(totalFilesToProcess)+"' total command file(s) listed to be processed");
    }
}
