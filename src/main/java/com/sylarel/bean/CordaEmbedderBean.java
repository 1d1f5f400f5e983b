package com.sylarel.bean;

import com.sylarel.pcis.PCISEmbedder;

import java.io.Serializable;
import java.util.Vector;

/**
 * This bean enables the automatic embedding of Corda images within JSPs.
 */
public class CordaEmbedderBean implements Serializable {

	private boolean serverInfoAppendSlash;
	
	protected boolean useCache;
	
	private boolean returnDescriptiveLink;
	
	protected boolean useLogData;
	
	protected boolean autoSwitchToPNG = true;
	
	private String clusterMonitorAddress;
	
	private String externalServerAddress;
	
	private String internalCommPortAddress;
	
	private String imageType;
	
	private String fallback;//the fallback string definition, i.e., gif, jpg, ...
	
	private String svgTemplate;
	
	private String language;
	
	private String userAgent;// the User-Agent string for this request

	/**
	 * additional attributes for the image HTML tag
	 */
	protected String extraHTMLAttributes;
	
	/**
	 * the relative path to the command file
	 */
	protected String commandFile;
	
	/**
	 * the charset encoding used in the command file
	 */
	protected String encoding;

	/**
	 * the hexadecimal string representing the background color
	 */
	protected String bgColor;
	
	/**
	 * the script used to control the creation of an image on the server
	 */
	protected String pcScript;
	
	/**
	 * the relative path of the appearance file to use
	 */
	protected String appearanceFile;
	
	/**
	 * any extra commands to send to the server
	 */
	protected String extraCTSCommands;
	
	/**
	 * the password used for retrieving log file data.
	 */
	protected String password;
	
	protected String serverSideImageName;
	
	protected Vector htmlTables;
	
	protected Vector pcXMLFiles, addPCXMLs;
	
	protected boolean returnHTMLTable;
	
	protected String width = "0";

	protected String height = "0";

	/** 
	 * an optional property for setting, how the returned image should be sized
	 * using html width tag
	 */
	protected String htmlWidth = "";
	
	protected String htmlHeight = "";
	
	protected boolean debug = false;
	
	protected boolean debugVerbose = false;

	protected String serverInfo = "";
	
	protected boolean makeFullRequest;
	
	protected int maxRequestLength;
	
	protected String commPort = "";

	/**
	 * This constructs the embedder
	 */
	public CordaEmbedderBean() {
		// All string fields that the request methods call length() on are set to "" here so they
		// are never null; the setters below only replace them with non-blank values, which keeps
		// that true.
		serverInfoAppendSlash = true;
		useCache = false;
		serverInfo = "";
		commPort = "";
		
		userAgent = "";    
		extraHTMLAttributes = "";    
		bgColor = ""; // let the bgColor initialize here
		pcScript = "";    
		appearanceFile = ""; 
		language = "";
		extraCTSCommands = "";    
		commandFile = "";
		encoding="";
		serverSideImageName = "";
		password = "";
		makeFullRequest = false;
		maxRequestLength = 0;
	}

	/**
	 * Sets/overrides the default width of the image.
	 * It will not change the size of the image returned if a non-zero value is NOT entered.
	 * 
	 * @param width the width, in pixels, of the image
	 */
	public void setWidth(String width) {
		try {
			// A negative number is silently ignored and the previous width kept; a non-numeric
			// string throws NumberFormatException, which is caught below and also leaves the width
			// unchanged.
			if (Integer.parseInt(width) >= 0) {
				this.width = width;
			}
			if (debugVerbose) {
				System.out.println("BEAN DV: width has been set to '" + width
						+ "'.");
			}
		} catch (Exception e) {
			if (debug || debugVerbose) {
				System.out.println("BEAN Exception " + e
						+ ": caught when setting width to '" + width + "'.");
			}
		}
	}

	/**
	 * Sets/overrides the default height of the image.
	 * It will not change the size of the image returned if a non-zero value is NOT entered.
	 * 
	 * @param height the height, in pixels, of the image
	 */
	public void setHeight(String height) {
		try {
			// Same rule as setWidth: negatives are ignored, unparseable text is caught and the old
			// height stays.
			if (Integer.parseInt(height) >= 0) {
				this.height = height;
			}
			if (debugVerbose) {
				System.out.println("BEAN DV: height has been set to '" + height
						+ "'.");
			}
		} catch (Exception e) {
			if (debug || debugVerbose) {
				System.out.println("BEAN Exception " + e
						+ ": caught when setting height to '" + height + "'.");
			}
		}
	}

	/**
	 * Sets the HTML WIDTH parameter of the image.
	 * 
	 * @param htmlWidth the widths for the image's HTML tab
	 */
	public void setHtmlWidth(String htmlWidth) {
		// Blank or null input keeps the previous value; the default "" means no HTML width is
		// sent.
		if (htmlWidth != null && htmlWidth.trim().length() > 0) {
			this.htmlWidth = htmlWidth;
			if (debugVerbose) {
				System.out.println("BEAN DV: htmlWidth has been set to '"
						+ this.htmlWidth + "'.");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for htmlWidth is null.");
			}
		}
	}

	/**
	 * Sets the HTML HEIGHT parameter of the image.
	 * 
	 * @param htmlHeight the heights for the image's HTML tab
	 */
	public void setHtmlHeight(String htmlHeight) {
		if (htmlHeight != null && htmlHeight.trim().length() > 0) {
			this.htmlHeight = htmlHeight;
			if (debugVerbose) {
				System.out.println("BEAN DV: htmlHeight has been set to '"
						+ this.htmlHeight + "'.");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for htmlHeight is null.");
			}
		}
	}

	/**
	 * Set debugging status, and will print messages to the screen if set to true during development
	 * AND PRODUCTION!!'
	 * 
	 * @param b false to turn off debugging messages, true otherwise
	 */
	public void setDebug(boolean b) {
		// This line is printed whatever the value, even when debugging is being turned off.
		debug = b;
		System.out.println("BEAN DEBUG: Debug has been set to '" + b + "'.");
	}

	/**
	 * Set debug verbose status, and will print messages to the screen if set to true during production
	 * Note: Generates LOTS of output to System.out!!'
	 * 
	 * @param b false to turn off debugging messages, true otherwise
	 */
	public void setDebugVerbose(boolean b) {
		debugVerbose = b;
		System.out.println("BEAN DV: Debug verbose has been set to '" + b
				+ "'.");
	}

	/**
	 * if set to true will cause a slash to be appended to the URL
	 * 
	 * @param b false to turn off the slash, true otherwise
	 */
	public void setServerInfoAppendSlash(boolean b) {
		serverInfoAppendSlash = b;
		if (debugVerbose) {
			System.out.println("BEAN DV: serverInfoAppendSlash has been set to '"
					+ b + "'.");
		}
	}

	/**
	 * if set to true will cause a slash to be appended to the URL
	 * 
	 * @param b false to turn off the slash, true otherwise
	 */
	public void setAppendServerInfoSlash(boolean b) {
		// Same field as setServerInfoAppendSlash; both property names set the one flag.
		serverInfoAppendSlash = b;
		if (debugVerbose) {
			System.out.println("BEAN DV: appendServerInfoSlash has been set to '"
					+ b + "'.");
		}
	}
   
	/**
	 * Enables the cache on the server so that the same file can be fetched later from the cache.
	 * 
	 * @param bool the value telling the server whether to cache the resulting image
	 */
	public void setUseCache(boolean bool) {
		useCache = bool;
		if (debugVerbose) {
			System.out.println("BEAN DV: useCache has been set to '" + useCache
					+ "'.");
		}
	}	

	/**
	 * Submit the full request for each image creation
	 * 
	 * @param b the value to turn on full_request. Should be true
	 */
	
	public void setMakeFullRequest(boolean b){
		makeFullRequest=b;
	   }
	
	
	/**
	 * Set the maximum request length
	 * 
	 * @param length the number of byte of the maximum request length
	 */
	public void setMaxRequestLength(int length){
	    
		maxRequestLength=length ;
	}
	/**
	 * Removes all the pc.xml files loaded in this request.
	 */
	public void resetPCXML(){
		// The size check only skips clearing an empty list; htmlTables are not reset here and keep
		// accumulating across calls.
		if (pcXMLFiles != null && pcXMLFiles.size() > 0)
			pcXMLFiles.clear();
		if (addPCXMLs != null && addPCXMLs.size() > 0)
			addPCXMLs.clear();
	}
	
	/**
	 * Loads the specified pc.xml file.
	 * @param pcxml the pc.xml file to load
	 */
	public void loadPCXML(String pcxml){
		// The list is created lazily, so it stays null until the first file is loaded;
		// getEmbeddingHTML checks for null before reading it.
		if(pcXMLFiles == null)
			pcXMLFiles = new Vector();
		pcXMLFiles.addElement(pcxml);
	}
	
	
	/**
	 * Adds a pc.xml file for the current request.  This pc.xml file will be local to the current request.
	 * @param pcxml the pc.xml file to add for this request
	 */
	public void addPCXML(String pcxml){
		if(addPCXMLs == null)
			addPCXMLs= new Vector();
		addPCXMLs.addElement(pcxml);
	}
	
	/**
	 * Sets the type of image to return
	 * 
	 * @param str the image type, such as 'svg'
	 */
	public void setImageType(String str) {
		imageType = str;
		if (debugVerbose) {
			System.out.println("BEAN DV: imageType has been set to '" + imageType
					+ "'.");
		}
	}
	
	/**
	 * Sets the fallback for the image type set by setImageType.
	 * 
	 * @param str is the fallback imageType or the second option if the image type is not supported
	 */
	public void setFallback(String str) {
		this.fallback = str;
		if (debugVerbose) {
			System.out.println("BEAN DV: fallback has been set to '" + fallback
					+ "'.");
		}
	}
	
	/**
	 * Sets the cluster monitor address for the PC server. Leaving it null will not have any effect. If the property 'externalServerAddress' is set
	 * it will be used as well.
	 * 
	 * For example: 'http://corda.example:4005' for the clusterMonitorAddress
	 */
	public void setClusterMonitorAddress(String address) {
		if (address != null && address.trim().length() > 0) {
			// The address is stored trimmed; a blank or null argument keeps whatever address was
			// set earlier.
			clusterMonitorAddress = address.trim();
			if (debugVerbose) {
				System.out.println("BEAN DV: clusterMonitorAddress has been set to '"
						+ this.clusterMonitorAddress + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'clusterMonitorAddress' is either null or empty.");
			}
		}
	}	
	
	/**
	 * Sets the external address of a Corda server.
	 * 
	 * For example: '10.77.67.201:1000' for the externalServerAddress 
	 * or
	 * 'http://corda.example/cws' for the externalServerAddress
	 * 
	 * If no cluster monitor address is set, the 'internalCommPortAddress' is used together with this address.
	 * If neither of those parameters are set, the 'serverInfo' path will be used
	 * 
	 * @param address the address (string) specifying the external address of a Corda server (not a Corda cluster).
	 */
	public void setExternalServerAddress(String address) {
		if (address != null && address.trim().length() > 0) {
			externalServerAddress = address.trim();
			if (debugVerbose) {
				System.out.println("BEAN DV: externalServerAddress has been set to '"
						+ this.externalServerAddress + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'externalServerAddress' is either null or empty.");
			}
		}
	}		

	/**
	 * Sets the internal comm port address of the server.
	 * 
	 * For example: '10.77.67.201:1002' for the internalCommPortAddress
	 * 
	 * @param address the address (string) specifying the internal address of a server or cluster instance 
	 * in which the Corda image comm port must reside.
	 * *Not* used in conjunction with the 'clusterMonitorAddress' property.
	 */
	public void setInternalCommPortAddress(String address) {
		if (address != null && address.trim().length() > 0) {
			internalCommPortAddress = address.trim();
			if (debugVerbose) {
				System.out.println("BEAN DV: internalCommPortAddress has been set to '"
						+ this.internalCommPortAddress + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'internalCommPortAddress' is either null or empty.");
			}
		}
	}		
	
	/**
	 * Sets the user agent string (information of the web browser type).
	 * 
	 * @param str the string sent as the user-agent for this request
	 */
	public void setUserAgent(String str) {
		if (str != null && str.trim().length() > 0) {
			// Unlike the address setters, the value is stored untrimmed.
			userAgent = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: userAgent has been set to '" + str
						+ "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'userAgent' is null.");
			}
		}
	}

	/**
	 * Sets the extra HTML attributes in the HTML tag to set behavior (such as to set the onClick trigger).
	 * 
	 * For example: "onClick=\"doJS('one');\""
	 * 
	 * @param str the additional HTML attributes to add inside the image html tag.
	 */
	public void setExtraHTMLAttributes(String str) {
		if (str != null && str.trim().length() > 0) {
			extraHTMLAttributes = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: extraHTMLAttributes has been set to '"
						+ str + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'extraHTMLAttributes' is null.");
			}
		}
	}

	/**
	 * Sets the background color that overrides the appearance file setting.
	 * 
	 * For example: "FF00FF"
	 * 
	 * @param str the HTML color value to add with the HTML attributes
	 */
	public void setBgColor(String str) {
		if (str != null && str.trim().length() > 0) {
			bgColor = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: bgColor has been set to '" + bgColor
						+ "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'bgColor' is null.");
			}
		}
	}

	/**
	 * Sets the pscript file the embedder uses to control the look of the image.
	 * 
	 * For example: "800x800-animation.apr"
	 * 
	 * @param str the absolute relative path to the pc script file
	 */	
	public void setPcScript(String str) {
		if (str != null && str.trim().length() > 0) {
			pcScript = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: pcScript has been set to '" + str
						+ "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'pcScript' is null.");
			}
		}
	}
	
	/**
	 * Sets the appearance file the embedder uses to control the look of the image
	 * 
	 * For example: 'Default.appx'
	 * 
	 * @param str the absolute relative path to the appearance file
	 */	
	public void setAppearanceFile(String str) {
		if (str != null && str.trim().length() > 0) {
			appearanceFile = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: appearanceFile has been set to '"
						+ str + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'appearanceFile' is null.");
			}
		}
	}

	/**
	 * Sets the SVG template file name; it is only used when the image type is 'svg'.
	 * 
	 * For example: 'defaultTemplate.svg'
	 * 
	 * @param str the name of the template file
	 */
	public void setSvgTemplate(String str) {
		if (str != null && str.trim().length() > 0) {
			svgTemplate = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: svgTemplate has been set to '"
						+ svgTemplate + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'svgTemplate' is null or empty.");
			}
		}
	}

	/**
	 *  Set the preferred language of the user accessing the web page.
	 * @param lang language of the user accessing the web page
	 */
	public void setLanguage(String lang) {
		if (lang != null && lang.trim().length() > 0) {
			language = lang;
			if (debugVerbose) {
				System.out.println("BEAN DV: language has been set to '"
						+ this.language + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'language' is null or empty.");
			}
		}
	}
	
	/**
	 * Gives the server permission to add a level of description.
	 * @param b true to allow descriptive IDs, false otherwise
	 */
	public void setReturnDescriptiveLink(boolean b) {
		returnDescriptiveLink = b;
		if (debugVerbose) {
			System.out.println("BEAN DV: returnDescriptiveLink has been set to '"
					+ returnDescriptiveLink + "'");
		}
	}
	
	/**
	 * <p>Set to true if you would like the CordaEmbedderBean to create HTML Table from any HTML Table Data created 
	 * by a script that was executed server-side.</p>
	 * @param returnHTMLTable boolean indicating if any HTML Table data should be contained in the string 
	 * returned by a call to getEmbeddingHTML().
	 */
	public void setReturnHTMLTable(boolean returnHTMLTable) {
		this.returnHTMLTable = returnHTMLTable;
	}
	
	/**
	 * <p>This method adds support for tables data to be returned from the appearance file specified by this embedder.</p>
	 */
	public void addHTMLTable() {
		returnHTMLTable = true;
	}
	
	/**
	 * <p>This method adds support for tables data to be returned from the appearance file specified by this embedder,
	 * 	without a title. </p>
	 * 
	 * @param imgObj the image object that points to the Corda HTML data
	 */
	public void addHTMLTable(String imgObj) {
		addHTMLTable(imgObj, null);
	}
	
	/**
	 * <p>This method adds support for tables data to be returned from the appearance file specified by this embedder. </p>
	 * 
	 * The table can be rendered with or without a caption depending on the <i>title</i> parameter
	 * 
	 * @param imgObj the image object that points to the Corda HTML data
	 * @param title the title to display with the header across the top of the table
	 */
	public void addHTMLTable(String imgObj, String title) {
		
		returnHTMLTable = true;
		if (htmlTables == null)
			htmlTables = new Vector();
		// Every call appends, so the same object added twice is requested twice; a null title
		// gives a table without a caption.
		htmlTables.addElement(new Data(imgObj, title));
	}
	
	/**
	 * Adds any extra commands for creating the image.  
	 * 
	 * @param str String containing extra commands to execute prior to drawing
	 */	
	public void setExtraCTSCommands(String str) {
		if (str != null && str.trim().length() > 0) {
			extraCTSCommands = str;
			if (debugVerbose) {
				System.out.println("BEAN DV: extraCTSCommands has been set to '"
						+ str + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'extraCTSCommands' is null or empty.");
			}
		}
	}
	
	/**
	 * <p>Loads a file containing commands to be executed on this image generation request.  No specific encoding
	 * is set.</p>
	 * 
	 * @param path the path to the command file
	 */
	public void loadCommandFile(String path){
		loadCommandFile(path, null);
	}
	
	/**
	 * <p>Loads a file containing commands to be executed on this image generation request.  If specified, the
	 * specific encoding will be used for reading the file.</p>
	 * 
	 * @param commandFilePath the path to the command file
	 * @param charsetEncoding the character encoding to use when reading the file; ignored if null or empty.
	 */
	
	public void loadCommandFile(String commandFilePath, String charsetEncoding){
		if (commandFilePath != null && commandFilePath.trim().length() > 0) {
			commandFile = commandFilePath.trim();
			if (debugVerbose) {
				System.out.println("BEAN DV: commandFile has been set to '"
						+ commandFile + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'loadCommandFile' is null or empty.");
			}
		}
		// The encoding is updated even when the path is rejected, so a later valid path without an
		// encoding keeps the previous one.
		if(charsetEncoding != null && charsetEncoding.trim().length() > 0){
			this.encoding = charsetEncoding;
			if (debugVerbose) {
				System.out.println("BEAN DV: encoding has been set to '"
						+ charsetEncoding + "'");
			}
		}
	}
	
	/**
	 * Load the serverSide image ID string to display a specific image stored on the Corda server.
	 * @param serverSideImageName server side image id.
	 */
	
	public void loadServerSideImage(String serverSideImageName){
		if (serverSideImageName != null && serverSideImageName.trim().length() > 0) {
			this.serverSideImageName = serverSideImageName;
			if (debugVerbose) {
				System.out.println("BEAN DV: retrieveImageServerSide has been set to '"
						+ this.serverSideImageName + "'");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'retrieveImageServerSide' is null.");
			}
		}
	}
	
	/**
	 * The password used by Corda server for features that need security.
	 * @param pw the password to authenticate use of certain request features that need security.
	 */
	public void setPassword(String pw){
		if (pw != null && pw.trim().length() > 0) {
			password = pw;
			if (debugVerbose) {
				System.out.println("BEAN DV: password has been set.");
			}
		} else {
			if (debug || debugVerbose) {
				System.out
						.println("BEAN Exception: The value passed in for 'password' is null or empty.");
			}
		}
	}
	
	/**
	 * Sets whether or not the webserver attempts to fetch the log-db data from the corda server.
	 * @param bool false to turn off using the log-db data, true otherwise.  The default setting is false.
	 */
	public void setUseLogData(boolean bool) {
		useLogData = bool;
		if (debugVerbose) {
			System.out.println("BEAN DV: useLogData has been set to '" + useLogData
					+ "'");
		}
	}	
	
	/**
	 * Set to true if you would like Corda to either return a PNG image or an error message in the event
	 * the requested image type isn't supported for some reason. 
	 * @param bool boolean value to set.  Default is true. 
	 */
	public void setAutoSwitchToPNG(boolean bool) {
		autoSwitchToPNG = bool;
		if (debugVerbose) {
			System.out.println("BEAN DV: autoSwitchToPNG has been set to '"
					+ autoSwitchToPNG + "'");
		}
	}

	/**
	 * 
	 * @return the byte stream containing the image data requested by the given properties set. 
	 * This method initiates a fetch of the data from the Corda server with the given properties set and image
	 * generation commands retrieved based on the properties set for this bean.
	 */
	public byte[] getImageData() {
		PCISEmbedder embedder = new PCISEmbedder();

		// Address precedence: a cluster monitor address wins and may be paired with the external
		// address; otherwise the external address is paired with the internal comm port; only when
		// both are unset is serverInfo used. If none is set, this method still goes on and asks
		// the embedder for data.
		if (clusterMonitorAddress != null && clusterMonitorAddress.length() > 0) {
			embedder.setClusterMonitorAddress(clusterMonitorAddress);
			if (externalServerAddress != null
					&& externalServerAddress.length() > 0) {
				embedder.setServerAddress(externalServerAddress);
			}
		} else if (externalServerAddress != null
				&& externalServerAddress.length() > 0) {
			embedder.setServerAddress(externalServerAddress);
			if (internalCommPortAddress != null
					&& internalCommPortAddress.length() > 0) {
				embedder.setCommportAddress(internalCommPortAddress);
			}
		} else if (serverInfo != null && serverInfo.length() > 0) {
			embedder.setServerInfo(serverInfo);
		} else {
			if (debug) {
				System.out
						.println("BEAN Exception: Function getImageData() not executed because variable externalServerAddress and/or internalCommPortAddress not set.");
			}
		}
		// An empty appearance file is only reported here; unlike getEmbeddingHTML, this method
		// still passes it on and makes the request.
		if (appearanceFile == null || appearanceFile.trim().length() < 1) {
			if (debug) {
				System.out
						.println("BEAN Exception: Function getEmbeddingHTML() not executed because variable 'appearanceFile' is either null or blank.");
			}
		}
		embedder.setAppearanceFile(appearanceFile);
		embedder.setCacheImage(useCache);
		embedder.serverInfoAppendSlash(serverInfoAppendSlash);
		// width and height are parsed again on every call; the setters only store strings that
		// parse to zero or more, so this parse cannot throw unless a subclass writes the protected
		// field directly. A stored "0" means the embedder's own size is kept.
		if (Integer.parseInt(width) > 0) {
			embedder.setWidth(Integer.parseInt(width));
		}
		if (Integer.parseInt(height) > 0) {
			embedder.setHeight(Integer.parseInt(height));
		}
		// The check is length() > 1, not > 0, so a one-character value is never forwarded; the
		// same threshold applies to bgColor, pcScript, extraCTSCommands, commandFile and userAgent
		// in all four request methods.
		if (extraHTMLAttributes.length() > 1) {
			embedder.setExtraHTMLAttributes(extraHTMLAttributes);
		}
		if (bgColor.length() > 1) {
			embedder.setBGColorStr(bgColor);
		}
		if (pcScript.length() > 1) {
			embedder.setPCScript(pcScript);
		}

		if (imageType != null && imageType.trim().length() > 0) {
			embedder.setImageType(imageType);
			if (fallback != null && fallback.trim().length() > 0) {
				embedder.setFallbackType(fallback);
			}
			if (imageType.trim().equalsIgnoreCase("svg")) {
				if (svgTemplate != null && svgTemplate.length() > 0) {
					embedder.setUseSVGTemplateFile(svgTemplate);
				}
			}
		}
		if (extraCTSCommands.length() > 1) {
			embedder.setExtraCTSCommands(extraCTSCommands);
		}
		
		if (commandFile.length() > 1) {
			embedder.loadCommandFile(commandFile, encoding);
		}
		if( useLogData ){
			embedder.useLogData=true;
			embedder.password=password;
		}
		if (debugVerbose) {
			System.out.println("BEAN DV: imageData being retrieved.");
			System.out
			.println("");
		}
		return embedder.getImageData();
	}
	
	/**
	 * Saves an image to a location accessible to the webserver.
	 * 
	 * For example:
	 * <pre>
	 * saveImageToAppServer("/opt/AppServer/installedApps/MyApp/server.war", "image.jpg");
	 * </pre>
	 * 
	 * @param path String to specify the save location of the image
	 * @param fileName the name of the image file
	 */
	public void saveImageToAppServer(String path, String fileName)
	{
		// Both path and fileName must be non-null; empty strings are still passed through to the
		// embedder.
		if(path != null && fileName != null){
			PCISEmbedder embedder = new PCISEmbedder();

			if (clusterMonitorAddress != null && clusterMonitorAddress.length() > 0) {
				embedder.setClusterMonitorAddress(clusterMonitorAddress);
				if (externalServerAddress != null
						&& externalServerAddress.length() > 0) {
					embedder.setServerAddress(externalServerAddress);
				}
			} else if (externalServerAddress != null
					&& externalServerAddress.length() > 0) {
				embedder.setServerAddress(externalServerAddress);
				if (internalCommPortAddress != null
						&& internalCommPortAddress.length() > 0) {
					embedder.setCommportAddress(internalCommPortAddress);
				}
			} else if (serverInfo != null && serverInfo.length() > 0) {
				embedder.setServerInfo(serverInfo);
			} else {
				if (debug) {
					System.out
							.println("BEAN Exception: Function saveImageToAppServer() not executed because variable externalServerAddress and/or internalCommPortAddress not set.");
				}
			}

			if (appearanceFile == null || appearanceFile.length() < 1) {
				if (debug) {
					System.out
							.println("BEAN Exception: Function getEmbeddingHTML() not executed because variable 'appearanceFile' is either null or blank.");
				}
			}
			embedder.setAppearanceFile(appearanceFile);
			embedder.setCacheImage(useCache);
			if (Integer.parseInt(width) > 0) {
				embedder.setWidth(Integer.parseInt(width));
			}
			if (Integer.parseInt(height) > 0) {
				embedder.setHeight(Integer.parseInt(height));
			}
			if (extraHTMLAttributes.length() > 1) {
				embedder.setExtraHTMLAttributes(extraHTMLAttributes);
			}
			if(commandFile.length() > 1){
				embedder.loadCommandFile(commandFile, encoding);
			}
			if (bgColor.length() > 1) {
				embedder.setBGColorStr(bgColor);
			}
			if (pcScript.length() > 1) {
				embedder.setPCScript(pcScript);
			}
			if (imageType != null && imageType.trim().length() > 0) {
				embedder.setImageType(imageType);
				if (fallback != null && fallback.trim().length() > 0) {
					embedder.setFallbackType(fallback);
				}
				if (imageType.trim().equalsIgnoreCase("svg")) {
					if (svgTemplate != null && svgTemplate.length() > 0) {
						embedder.setUseSVGTemplateFile(svgTemplate);
					}
				}
			}

			if (extraCTSCommands.length() > 1) {
				embedder.setExtraCTSCommands(extraCTSCommands);
			}
			if( useLogData ){
				embedder.useLogData=true;
				embedder.password=password;
			}
			embedder.saveImageToAppServer(path, fileName);
			if (debugVerbose) {
				System.out.println("BEAN DV: saveImageAsLocally executed.");
				System.out.println("");
			}
			
		}else{
			if (debug) {
				System.out
						.println("BEAN Exception: Function setSaveImageAsLocally(String path, String fileName) not executed");
				if (path == null) {
					System.out.println("BEAN Exception Reason: The path passed to setSaveImageAsLocally is null");
				}
				if(fileName == null){
					System.out.println("BEAN Exception Reason: The filename passed to setSaveImageAsLocally is null");
				}
			}
		}
	}
	
	/**
	 * Saves an image to a location accessible to the Corda Server.
	 * 
	 * For example:
	 * <pre>
	 * saveImageToCordaServer("/opt/Corda/ServerImages/myImage.png", "password");
	 * </pre>
	 * 
	 * @param path String to specify the save location of the image
	 * @param pw the password sent with the request; an empty password is used if null or empty
	 */
	public void saveImageToCordaServer(String path, String pw)
	{
		// The password field is overwritten for the bean; a null or empty argument clears any
		// password set earlier through setPassword, which also affects later log-data requests.
		if(pw != null && pw.length() > 0){
			password = pw;
		}else{
			password = "";
		}
		if(path != null && path.length() > 0){
			PCISEmbedder embedder = new PCISEmbedder();

			if (clusterMonitorAddress != null && clusterMonitorAddress.length() > 0) {
				embedder.setClusterMonitorAddress(clusterMonitorAddress);
				if (externalServerAddress != null
						&& externalServerAddress.length() > 0) {
					embedder.setServerAddress(externalServerAddress);
				}
			} else if (externalServerAddress != null
					&& externalServerAddress.length() > 0) {
				embedder.setServerAddress(externalServerAddress);
				if (internalCommPortAddress != null
						&& internalCommPortAddress.length() > 0) {
					embedder.setCommportAddress(internalCommPortAddress);
				}
				else if (debug) {
					System.out
							.println("BEAN Exception: Function getEmbeddingHTML() not executed because the internalCommPortAddress property is null or empty.");
				}
			} else if (serverInfo == null || serverInfo.length() < 1) {
				if (debug) {
					System.out
							.println("BEAN Exception: Function getEmbeddingHTML() not executed because variable 'serverInfo' is either null or blank.");
				}
			} else {
				embedder.setServerInfo(serverInfo);
			}

			// Unlike the other save path, an empty appearance file is not passed to the embedder
			// here.
			if (appearanceFile == null || appearanceFile.length() < 1) {
				if (debug) {
					System.out
							.println("BEAN Exception: Function getEmbeddingHTML() not executed because variable 'appearanceFile' is either null or blank.");
				}
			}else{
				embedder.setAppearanceFile(appearanceFile);
			}
			embedder.setCacheImage(useCache);
			if (Integer.parseInt(width) > 0) {
				embedder.setWidth(Integer.parseInt(width));
			}
			if (Integer.parseInt(height) > 0) {
				embedder.setHeight(Integer.parseInt(height));
			}
			if (extraHTMLAttributes.length() > 1) {
				embedder.setExtraHTMLAttributes(extraHTMLAttributes);
			}
			if (bgColor.length() > 1) {
				embedder.setBGColorStr(bgColor);
			}
			if (pcScript.length() > 1) {
				embedder.setPCScript(pcScript);
			}
			if (imageType != null && imageType.trim().length() > 0) {
				embedder.setImageType(imageType);
				if (fallback != null && fallback.trim().length() > 0) {
					embedder.setFallbackType(fallback);
				}
				if (imageType.trim().equalsIgnoreCase("svg")) {
					if (svgTemplate != null && svgTemplate.length() > 0) {
						embedder.setUseSVGTemplateFile(svgTemplate);
					}
				}
			}

			if (extraCTSCommands.length() > 1) {
				embedder.setExtraCTSCommands(extraCTSCommands);
			}
			if( useLogData ){
				embedder.useLogData=true;
				embedder.password=password;
			}
			embedder.saveImageToCordaServer(path, password);
			if (debugVerbose) {
				System.out.println("BEAN DV: saveImageToCordaServer executed.");
				System.out.println("");
			}
			
		}else{
			if (debug) {
				System.out
						.println("BEAN Exeption: The function saveImageToCordaServer(String filename, String password) not executed");
				System.out
					.println("BEAN Exception Reason: The value passed in for 'filename' is null or empty.");
			}
		}
	}

	/**
	 * 
	 * @return the current Corda version associated with this embedder
	 */
	public String getCordaEmbedderVersion() {
		// A new embedder is created only to read its version; no bean settings are applied.
		return new PCISEmbedder().getCordaEmbedderVersion();
	}
	
	/**
	 * 
	 * @return the embedding HTML that contains the image 
	 * This method initiates a fetch of the image ref from the Corda server with the given properties set and image
	 * generation commands retrieved based on the properties set for this bean.
	 */

	public String getEmbeddingHTML() {

		String embeddingHTML;

		PCISEmbedder embedder = new PCISEmbedder();

		if (clusterMonitorAddress != null && clusterMonitorAddress.length() > 0) {
			embedder.setClusterMonitorAddress(clusterMonitorAddress);
			if (externalServerAddress != null
					&& externalServerAddress.length() > 0) {
				embedder.setServerAddress(externalServerAddress);
			}
		} else if (externalServerAddress != null
				&& externalServerAddress.length() > 0) {
			embedder.setServerAddress(externalServerAddress);
			if (internalCommPortAddress != null
					&& internalCommPortAddress.length() > 0) {
				embedder.setCommportAddress(internalCommPortAddress);
			}
			else {
				if (debug) {
					System.out
							.println("BEAN Exception: Function getEmbeddingHTML() not executed because the internalCommPortAddress property is null or empty.");
				}
				// In getEmbeddingHTML an external address without an internal comm port is an
				// error returned as HTML text, whereas getImageData and saveImageToAppServer
				// accept that combination.
				return "Image Cannot be created because of an error:"
						+ "<br />"
						+ "(internalCommPortAddress property not set).";
			}
		} else if (serverInfo != null && serverInfo.length() > 0) {
			embedder.setServerInfo(serverInfo);
		} else {
			if (debug) {
				System.out
						.println("BEAN Exception: Function getEmbeddingHTML() not executed because either the clusterMonitorAddress, the externalServerAddress, or the serverInfo property is null or empty.");
			}
			// Configuration errors are returned in place of the embedding HTML rather than thrown,
			// so callers that write the result to the page show the message to the user.
			return "Image Cannot be created because of an error:" + "<br />"
					+ "(clusterMonitorAddress, externalServerAddress, or serverInfo property not set).";
		}

		if (appearanceFile == null || appearanceFile.length() < 1) {
			if (debug) {
				System.out
						.println("BEAN Exception: Function getEmbeddingHTML() not executed because variable 'appearanceFile' is either null or blank.");
			}
			return "Image Cannot be created because of an error (appearanceFile not set).";
		}

		embedder.setAppearanceFile(appearanceFile);
		embedder.setCacheImage(useCache);
		embedder.serverInfoAppendSlash(serverInfoAppendSlash);

		// Once a server-side image name is set, the embedder is returned as soon as the address,
		// appearance file, cache and slash settings are applied; sizes, user agent, colors,
		// scripts, image type, pc.xml files and HTML tables are never passed for that request.
		if( serverSideImageName.length() > 0 ){
			embedder.loadServerSideImage(serverSideImageName);
			return embedder.getEmbeddingHTML();
		}

		if (htmlWidth.length() > 0) {
			embedder.setHTMLWidth(htmlWidth);
		}
		if (htmlHeight.length() > 0) {
			embedder.setHTMLHeight(htmlHeight);
		}
		if (Integer.parseInt(width) > 0) {
			embedder.setWidth(Integer.parseInt(width));
		}
		if (Integer.parseInt(height) > 0) {
			embedder.setHeight(Integer.parseInt(height));
		}
		if (userAgent.length() > 1) {
			embedder.setUserAgent(userAgent);
		}
		if (extraHTMLAttributes.length() > 1) {
			embedder.setExtraHTMLAttributes(extraHTMLAttributes);
		}
	
		if (bgColor.length() > 1) {
			embedder.setBGColorStr(bgColor);
		}
		if (pcScript.length() > 1) {
			embedder.setPCScript(pcScript);
		}
		if (makeFullRequest) {
			embedder.makeFullRequest = true;
		}
		if (maxRequestLength > 0) {
			embedder.maxRequestLength = maxRequestLength;
		}
		if (imageType != null && imageType.trim().length() > 0) {
			embedder.setImageType(imageType);
			if (fallback != null && fallback.trim().length() > 0) {
				embedder.setFallbackType(fallback);
			}
			if (imageType.trim().equalsIgnoreCase("svg")) {
				if (svgTemplate != null && svgTemplate.length() > 0) {
					embedder.setUseSVGTemplateFile(svgTemplate);
				}
			}
		}

		if (extraCTSCommands.length() > 1) {
			embedder.setExtraCTSCommands(extraCTSCommands);
		}

		if( useLogData ){
			embedder.useLogData=true;
			embedder.password=password;
		}
		// autoSwitchToPNG defaults to true here, so only the false setting is forwarded.
		if( !autoSwitchToPNG ){
			embedder.autoSwitchToPNG=false;
		}
		// descriptive links default to English when no language is set
		if(returnDescriptiveLink){
			// Descriptive links use the language set through setLanguage; when it was never set,
			// "EN" is sent.
			if(language != null && language.trim().length() > 0){
				embedder.setReturnDescriptiveLink(language);
			}else{
				embedder.setReturnDescriptiveLink("EN");
			}
		}
		
		// pc.xml files are forwarded in the order they were added; loadPCXML entries always go
		// before addPCXML entries.
		if (pcXMLFiles != null) {
			for (int i = 0; i < pcXMLFiles.size(); i++) {
				embedder.loadPCXML((String) pcXMLFiles.elementAt(i));
			}
		}

		if (addPCXMLs != null) {
			for (int i = 0; i < addPCXMLs.size(); i++) {
				embedder.addPCXML((String) addPCXMLs.elementAt(i));
			}
		}
		
		// If returnHTMLTable is true but no table was added with an image object, the no-argument
		// addHTMLTable is sent instead, asking for table data without naming an object.
		if( returnHTMLTable ){
			if(htmlTables != null ){
				Data tmpData;
				for(int i = 0; i < htmlTables.size(); i++){
					tmpData = (Data) htmlTables.elementAt(i);
					embedder.addHTMLTable(tmpData.obj, tmpData.title);
				}
			}else{
				embedder.addHTMLTable();
			}
		}

		embeddingHTML = embedder.getEmbeddingHTML();

		if (debugVerbose) {
			System.out.println("BEAN DV: embeddingHTML retrieved.");
			System.out.println("");
		}

		return embeddingHTML;
	}
	
	/**
	 * Holds data for tables returned by CORDA
	 */
	public class Data implements Serializable{
		/**
		 * Fields are package-private so getEmbeddingHTML can read them directly; title may be
		 * null.
		 */
		String obj;
		String title;
		
		public Data(){
			obj = null;
			title = null;
		}
		
		public Data(String obj){
			this.obj = obj;
			this.title = null;
		}
		
		public Data(String obj, String title){
			this.obj = obj;
			this.title = title;
		}
		
	}
	
}
