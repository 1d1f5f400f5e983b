package com.sylarel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Class for embedding Corda Server charts into Java servlets, JSPs, and applets.
 * This class communicates with a running Corda Server through its commport.
 * 
 * <p>
 * A minimal example is shown below; both the server address and the commport
 * address must be set before the embedding HTML is requested.
 * </p>
 * 
 * <pre>
 *  Corda5Embedder rtc = new Corda5Embedder();
 *  rtc.setServerAddress( "http://charts.example:2001" );
 *  rtc.setCommportAddress( "127.0.0.1:2002" );
 *  String rtcHTML = rtc.getEmbeddingHTML();
 *  out.println( rtcHTML );
 * </pre>
 * 
 * <p>
 * The image can be customized by specifying a script via
 * <code>setPCScript()</code>, or by loading an appearance file via <code>setAppearanceFile()</code>.
 * </p>
 * 
 * <pre>
 *  rtc.setPCScript("ReportText.SetHTMLText('Hello')");
 * </pre>
 */

public class Corda5Embedder
{
	protected static boolean   [] encodeURLAB;
	protected static byte        [][] encodeURLBAA; 
	protected static boolean encodeURLdone = false;

	
	/**
	 * Connect timeouts in milliseconds: the short one per cluster pass, the long one for a single
	 * server.
	 */
	final static int clusterTimeout = 5000;
	final static int serverTimeout = 30000;
	
	protected String objectParamTag = null;
	protected String genericData = null;
	
	protected boolean retrieveImageSS = false;
	protected String serverSideImageName;
	
	protected boolean error = false;
	protected String errorString;
	protected String attributeErrors = null;
		
	protected String imageMapHTML;
	protected String imageMapName;
	
	
	final static protected String CordaEmbedderVersion = "5.1.1";
	final static protected int buildNumber = 581;
	final static protected String EmbedderType = "Java";
	
	protected boolean testMode = false;
	
	protected String tableObject = null;

	protected String commportHost;
 	protected int commportPort;
	protected String requestPath;
	protected String lastUsedCommPort = null;
	
	protected String resultSetPCScript = null;
	protected String loadDataPCScript = null;
	
	protected Vector cmdVector = new Vector();

	public final static String   EPS     = "eps";
	public final static String   FLASH   = "flash";
	public final static String   GIF     = "gif";
	public final static String   PDF     = "pdf";
	public final static String   PNG     = "png";
	public final static String   SVG     = "svg";
	public final static String   WBMP    = "wbmp";
	public final static String   URL     = "url";
	public final static String   JPEG    = "jpeg";
	public final static String   TIFF    = "tiff";

	public final static String STRICT = "strict";
	public final static String LOOSE = "loose";
	public final static String NONE = "none";
		
	private static final int DEFAULT_HEIGHT = 330;
	private static final int DEFAULT_WIDTH = 540;	


	// The following variables are accessible by Application Programmer
	
	public String appearanceFile = null;  
	public boolean appendServerInfoSlash = true;
	public boolean autoSwitchToPNG = true;
	public String bgColor  = null;	
	public String clusterMonitorAddress = null; 
	public String externalServerAddress = null; 
	public String extraHTMLAttributes = " ";  
	public String extraCTSCommands = null;  
	public String fallback = null;
	public int    height = 0; 
	public String imageType;
	public String internalCommPortAddress = null;
	public boolean isPostRequest = false;
	public String htmlHeight = "0";
	public String htmlWidth = "0";

	public String  language = null;
	public boolean makeFullRequest = false;
	public int maxRequestLength = 0;
	public String  password = null; 
	public String  pcScript = null; 
	public boolean returnDescriptiveLink = false;

	public String svgTemplate;
	public boolean useCache = true;
	public boolean useLogData = false;
	public String  userAgent = null; 
	public int width = 0; 

	public boolean debugOn = false;

	/**
	 * Creates a new Corda5Embedder object. This class will communicate with a Corda Server;
	 * it does NOT parse files or embed directly.
	 */
	public Corda5Embedder()
	{
		synchronized( Corda5Embedder.class ) { if( ! encodeURLdone ) buildURLEncodingArray(); }
	} 	 	 	 	
	//=====================================================================================
	// 
	// This function builds a character encoding map array - similar to
	// the 'encodeURI()' java script character mapping.
	// 
	// The map is made up of two arrays.
	// 1. encodeURLAB represents certain ASCII characters that will
	// be encoded.
	// 2. encodeURLBAA contains the encoded token ('%' sign, followed
	// by the two hex digits representing the ascii char). if the char is
	// one to encode.
	//
	private void buildURLEncodingArray()
	{
	 // The arrays are static and shared by every instance, built by whichever constructor runs
	 // first; constructors call this under the class lock, so none sees the flag before the arrays.
	 encodeURLdone = true;
	
	 String badChars = " #%<>?[]^`{|}~";
	
	 encodeURLAB  = new boolean[256]; // defaults new boolean values to false
	 encodeURLBAA = new byte[256][3];
	
	 char ch;
	 int badCharLength = badChars.length();
	 String hexNum;
	
	     for( int i = 0; i < badCharLength; i++)
	     {
	        ch = badChars.charAt(i);
	        // Every listed char is 0x20 or higher, so toHexString gives exactly two digits: '#'
	        // (0x23) becomes "%23", space becomes "%20".
	        hexNum = Integer.toHexString( ch );
	
	        encodeURLAB[ ch ] = true;
	        encodeURLBAA[ ch ][0] = (byte)'%'; 
	        encodeURLBAA[ ch ][1] = (byte)hexNum.charAt(0);
	        encodeURLBAA[ ch ][2] = (byte)hexNum.charAt(1);       
	     }
	
	     // line breaks are encoded as a space
	     int[] lineBreaks = { 0x0d, 0x0a};
	     // CR and LF both map to "%20", so a line break arrives as a space.
	     hexNum = Integer.toHexString( 0x20 ); // space
	
	     for( int i = 0; i < lineBreaks.length; i++)
	     {
	        ch = (char) lineBreaks[i];
	        encodeURLAB[ ch ] = true;
	        encodeURLBAA[ ch ][0] = (byte)'%'; 
	        encodeURLBAA[ ch ][1] = (byte)hexNum.charAt(0);
	        encodeURLBAA[ ch ][2] = (byte)hexNum.charAt(1);       
	     }
	}


	/**
	 * This method returns a String object containing the HTML embedding code
	 * returned by the Corda Server.
	 * 
	 * <p>
	 * If <code>debugOn</code> is set, any collected attribute errors are appended.
	 * </p>
	 * 
	 * @return	A String object containing the HTML text that can be displayed in a web-browser.
	 */
	public String getEmbeddingHTML() 
	{

		if (!debugOn) {
			return getCommportResponse("@_RTNHTML"+"@_EMBVER"+CordaEmbedderVersion+"@_EMBTYPE"+EmbedderType);
		} else {
			String html = getCommportResponse("@_RTNHTML"+"@_EMBVER"+CordaEmbedderVersion+"@_EMBTYPE"+EmbedderType);
			return attributeErrors == null ? html : html + attributeErrors;
		}
	}


	/**
	 * Sends the built request to the commport over HTTP/1.0 and returns the body after the
	 * headers, an error string, or null.
	 */
	private String getCommportResponse(String requestTag) {
		String requestData;
		String responseText;
		responseText = null;

		boolean looping = true;
		String svrAddress = externalServerAddress;
		int timeout = clusterTimeout;
		requestData = null;
		
		// The merged script is written back into pcScript. The order ends up as load-data script,
		// then result-set script, then the caller's script. Both are cleared once merged, so a
		// second call on the same instance does not prepend them again.
		if(resultSetPCScript!=null) {
			if(pcScript!=null) {
				pcScript = resultSetPCScript+pcScript;   
			} else {
				pcScript = resultSetPCScript;
			}
			resultSetPCScript = null;
		}
		if(loadDataPCScript!=null) {
			if(pcScript!=null) {
				pcScript = loadDataPCScript+pcScript;   
			} else {
				pcScript = loadDataPCScript;
			}
			loadDataPCScript = null;
		}
		if (internalCommPortAddress!=null){
			setCommportAddress(internalCommPortAddress);
		}
		
		// Without a cluster monitor this runs once, with the 30 s timeout. With one, each pass
		// asks the monitor for a server and commport and uses the 5 s timeout. Passes repeat until
		// some response text is read, at most six of them (30 s / 5 s), then null is returned.
		int passes = 0;
		while( looping == true ) {
			if( clusterMonitorAddress != null ) {
				svrAddress = setServerInfoFromClusterMonitor();
				looping = ++passes < serverTimeout / clusterTimeout;
			} else {
				looping = false;
				timeout = serverTimeout;
			}
							
			if( error ) {
				return errorString;
			}
			
			if( svrAddress == null ) {
				return "<b>ERROR: No server address specified</b>";
			} 
			else if( commportHost == null ) {
				return "<b>ERROR: No commport address specified</b>";
			}
						
			// The request is built on the first pass only. Later passes resend it to the new
			// commport, with the server address of that pass in place of the first one.
			if( requestData != null ) {
				requestData = requestTag + "@_SVRADDRESS" + svrAddress + requestData.substring(requestData.indexOf("@_", (requestTag + "@_SVRADDRESS").length()));
			} else
			{
				requestData = requestTag + "@_SVRADDRESS" + svrAddress;
															
				if(useLogData) {
					validateUseLogData();
					if(password!=null) { 
						requestData = requestData + "@_LOGgraph"+ "@_PW"+password;
						// The default log chart and script are used only when nothing else
						// describes the chart. addPCXML queues into cmdVector, so the model is
						// sent below and stays queued for later requests.
						if(( appearanceFile == null) && ( (cmdVector == null) || (cmdVector.size() == 0)) ) {
							addPCXML("<?xml version='1.0' encoding='ISO-8859-1' ?> "
								+ "<Chart Version='4.0'> "
									+ "<Textbox Name='textbox' Top='20' Left='0' Width='540' Height='22' Anchor='TopCenter'> "
										+ "<Text>Add Text Here</Text> "
									+ "</Textbox> "
									+ "<Graph Name='timelinegraph' Top='62' Left='20' Width='500' Height='248' Type='TimeLine'> "
										+ "<Properties Effect='2D' NoGap='No'/> "
										+ "<DataLabels ValueString='%_YVALUE' /> "
										+ "<DateInputFormat>%Y/%m/%d:%H</DateInputFormat> "
										+ "<ValueScale Position='Bottom' MinorFont='Size:9;'/> "
									+ "</Graph> "
								+ "</Chart>");
								
							if(pcScript==null) {
								setPCScript( "textbox.settext(So far there have been PCIS.totalHits hits) " +
									"timelinegraph.series(hits, PCIS.hitsByDaySeries)");
							}
						}
					}
				}
				if( retrieveImageSS ) {
					requestData = requestData + "@_LOAD"+serverSideImageName;
					// only use LOAD command once.
					serverSideImageName = null;
					retrieveImageSS = false;
				}				
				
				if( appearanceFile != null ) {
					requestData = requestData + "@_FILE"+encodeString(appearanceFile);
				}
				
				// A blank image type is not sent.
				if(imageType != null && imageType.trim().length() >0)
				{
					requestData = requestData + "@_IMGTYPE" + imageType;
				}
		  
				if( !useCache ) {
					requestData = requestData + "@_DONTCACHE";
				}
				
				
				validateHeightWidth();
				validateImageType();
				validateFallback();
				requestData = requestData + "@_WIDTH"+width;
				requestData = requestData + "@_HEIGHT"+height;
				
				// "0" means unset, so each HTML size is sent only once changed.
				if(!htmlWidth.equals("0")) {
					requestData = requestData + "@_HTMLWIDTH" + encodeString(htmlWidth);
				}
				if(!htmlHeight.equals("0")) {
					requestData = requestData + "@_HTMLHEIGHT" + encodeString(htmlHeight);
				}
				if(extraHTMLAttributes != null && !extraHTMLAttributes.equals(" ")) {
					validateExtraHTMLAttributes();
					requestData = requestData + "@_HTMLATTRIBUTES" + encodeString(extraHTMLAttributes);
				}

				
				if( bgColor != null ) {
					requestData = requestData + "@_BGCOLOR"+bgColor;
				}

				if( svgTemplate != null ) {
					requestData = requestData + "@_USESVGTEMPLATE"+ encodeString(svgTemplate);
				}

				if(extraCTSCommands !=null) {
					requestData += extraCTSCommands;
				}

				if( pcScript != null )
				{
				  requestData += "@_PCSCRIPT"+encodeString(pcScript);
				}
				// Add commands from cmdVector
				if( (cmdVector != null) && (cmdVector.size() > 0) ) {					
					for(int j=0; j< cmdVector.size(); j++) {
						requestData += (String)cmdVector.elementAt(j);
					}
				}
				if( objectParamTag != null ) {
					requestData += "@_OPTAG"+encodeString(objectParamTag);
				}
				if( genericData != null ) {
					requestData += "@_OBJCMD"+encodeString(genericData);
				}	


				if( userAgent != null ) {
					requestData += "@_USRAGENT"+encodeString(userAgent);
				}

				if(fallback != null) {
					if( !fallback.equalsIgnoreCase(NONE) && (fallback.equalsIgnoreCase(STRICT) || fallback.equalsIgnoreCase(LOOSE) )) {
						requestData += "@_FALLBACK" + fallback;
					}
				}
				if(returnDescriptiveLink) {
					validateReturnDescriptiveLink();
					requestData = requestData + "@_TDREQUIRED"+ language;
				}

				if(tableObject != null) {
					requestData = requestData + "@_TABLEOBJECT" + encodeString(tableObject);					
				}
				if(appendServerInfoSlash == false) {
					requestData = requestData + "@_NOSINFOSLASH";					
				}
				if(autoSwitchToPNG == false) {
					requestData = requestData + "@_NOPNGAUTOSWITCH";
				}
				// A maxRequestLength of 0 always adds the flag. A positive value adds it only if
				// the request built so far is no longer, e.g. 1800 chars against a limit of 2000.
				// A negative value never adds it.
				if(makeFullRequest ) {
					if(maxRequestLength == 0) {
						requestData += "@_MAKEFULLREQUEST";
					} else if(maxRequestLength > 0) {
						if(requestData.length() <= maxRequestLength) requestData += "@_MAKEFULLREQUEST";
					}
				}
				// CR and LF would break the single-line GET request line, so they become spaces
				// once all parts are joined.
				requestData = requestData.replace('\n',' ').replace('\r',' ');
			}

			BufferedReader in;
			DataOutputStream out;
			String outputLine;

			Socket socket = null;
			try {
				try {
				  // A failed connect leaves socket null, so nothing is read. Without a cluster
				  // monitor the method then returns null.
				  socket = getSocket(commportHost, commportPort, timeout);
				} catch(IOException e) {
					if(timeout==clusterTimeout) {
						System.out.println( "Timeout connecting to Cluster at " + commportHost + ":" + commportPort + " after " + timeout + " ms");
					} else {
						System.out.println( "Timeout connecting to Server at " + commportHost + ":" + commportPort + " after " + timeout + " ms");
					}
				}
				if (socket != null) {
					in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

					String httpRequest = "";
					if(isPostRequest) {
						// Content-Length counts chars. writeBytes sends the low byte of each char,
						// so the count matches the bytes sent.
						httpRequest="POST " +requestPath + " HTTP/1.0\r\n"
							+"Host: " + commportHost + ":" + commportPort + "\r\n"
							+"Content-Length: "+requestData.length()+"\r\n"
							+"Content-Type: text/html\r\n" 
							+"\r\n"
							+requestData;
					} else {
						if(requestPath==null || requestPath.trim().length() == 0) {
							requestPath="/";
						} 
						// requestData goes after '?' as it is; only the parts passed through
						// encodeString were escaped.
						httpRequest="GET " +requestPath + "?" + requestData + " HTTP/1.0\r\n"
							+"Host: " + commportHost + ":" + commportPort + "\r\n"
							+"\r\n";
					}
					out.writeBytes(httpRequest);
					out.flush();
						
					// skip the HTTP response headers
					while( (outputLine = in.readLine()) != null && ! outputLine.trim().equals("")) 
					{	  
						continue;
					}
					// Body lines are joined with CRLF, with no trailing line break. An empty body
					// leaves responseText null.
					while( (outputLine = in.readLine()) != null) 
					{
						  if( responseText == null ) { 
							  responseText=""; 
						  } else {
							  responseText += "\r\n";
						  }
						  responseText += outputLine;

					}
					in.close();
					out.close();
					socket.close();
					}
			} catch( Exception e) {
				if( clusterMonitorAddress == null
						|| (clusterMonitorAddress != null && commportHost.indexOf("127.0.0.1")==0 && commportPort==2002)  ) {
					responseText = "<b>ERROR: Can't connect to Corda Server commport - " + e.getMessage()+ "</b>";
				}
			} finally {
				try { if( socket != null ) socket.close(); } catch( IOException e ) { }
			}
			if( responseText != null ) { 
				looping = false; 
			}
		}
		
		return responseText;
	}


	private String setServerInfoFromClusterMonitor() {
		String svrAddress = externalServerAddress;
		String clusterMonitorPortRequest = clusterMonitorAddress;
		
		// Once a commport has been used, it is passed back to the monitor in the query string.
		if( lastUsedCommPort != null ) clusterMonitorPortRequest = clusterMonitorAddress + "?noresponse^^" + lastUsedCommPort; 
		
		URL clusterMonitor = null;
		int numberRetries = 0;
		BufferedInputStream clusterMonitorStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String lastError = null;
		String lastOpenError = null;
		// Building a URL from the same string fails the same way each time, so this loop either
		// succeeds on the first try or gives up after five.
		while( ( clusterMonitor == null) && (numberRetries < 5) )
		{
			try { 
				clusterMonitor = new URL( clusterMonitorPortRequest );
			} catch( Exception e ) { 
				lastError = e.getMessage();
			}
			numberRetries++;
		}

		if( clusterMonitor != null ) { 
			int openRetries = 0 ;
			// Up to 20 open attempts, back to back with no pause.
			while( (clusterMonitorStream == null) && (openRetries < 20) )
			{
				try { 
					clusterMonitorStream = new BufferedInputStream( clusterMonitor.openStream() );
				} catch( Exception e ) {
					lastOpenError = e.getMessage();
				} 	
				openRetries++;
			}
			if( clusterMonitorStream == null ) {
				System.out.println("Error Opening Stream to ClusterMonitor - "+lastOpenError);
			}
		} else {
			System.out.println("Error Contacting ClusterMonitor - " + lastError);
		}
		
		if( clusterMonitorStream != null ) 
		{
			try {
				int b;
				while( (b = clusterMonitorStream.read()) != -1 ) 
				{
						baos.write( b );
				}

				// response format: "serverAddress,commportAddress"
				String serverInfo = baos.toString();
				int loc = serverInfo.indexOf( ',' );
				
				lastUsedCommPort = serverInfo.substring( loc + 1 );				
				setCommportAddress( lastUsedCommPort );
				if(externalServerAddress == null) {
					svrAddress = "http://" + serverInfo.substring(  0, loc );
				}
				
			} catch (Exception e) {
				System.out.println("Exception reading from clusterMonitor - " + e.getMessage());
			} finally {
				try { clusterMonitorStream.close(); } catch (IOException e) { }
			}
		}
		
		return svrAddress;

	}



	/**
	 * Returns the requested image data as a byte[].
	 * <p>
	 * The image type can be specified using setImageType().</p>
	 * 
	 * <p>
	 * Example of returning the image from a servlet:
	 * </p>
	 * 
	 * <pre>
	 * 		Corda5Embedder rtc = new Corda5Embedder();
	 * 		rtc.setServerAddress( "http://charts.example:2001" );
	 * 		rtc.setCommportAddress( "127.0.0.1:2002" );
	 * 		byte [] imageData = rtc.getImageData();
	 * 		OutputStream out = res.getOutputStream();
	 * 		out.write( imageData );
	 * 		out.flush();
	 * 		out.close();
	 * </pre>
	 * 
	 * @return The image data (from CTS) in byte format, or null if it could not be fetched.
	 */
	public byte[] getImageData()
	{
		byte[] imageData = null;
		BufferedInputStream imageStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String currentImageType = "";
		int contentLength = 0;

		// First switch to URL format using the current imageType
		if(imageType != null && imageType.trim().length()>0)
		{
			currentImageType = imageType;
		}	  
		// Asking for the URL type makes the response a URL to fetch instead of embedding HTML. The
		// caller's type is then appended to it as an upper-case "@_" command. With no type set,
		// the suffix is just "@_" and imageType ends up as "" afterwards, not null.
		imageType = URL;

		// If no response came back, rtcHTML is the text "null" plus the suffix, the URL
		// constructor below fails, and the method returns null.
		String rtcHTML = getCommportResponse("@_RTNHTML"+"@_EMBVER"+CordaEmbedderVersion+"@_EMBTYPE"+EmbedderType);
		// Append the requested image type to the returned URL
		rtcHTML += "@_"+currentImageType.toUpperCase();

		// Restore the correct imageType
		imageType = currentImageType;
			  
		try {
		  URL requestURL = new URL( rtcHTML );
		  URLConnection connection = requestURL.openConnection();
		  contentLength = connection.getContentLength();
		  imageStream = new BufferedInputStream( connection.getInputStream() );
		
		} catch (Exception e) {
			System.out.println("Error contacting Corda Server - " + e.getMessage());
		}
		
		if( imageStream != null ) 
		{
			try {
				int b;
				while( (b = imageStream.read()) != -1 ) {
							baos.write( b );
				}					  
				// imageData is assigned before the length check. A mismatch, including a content
				// length of -1 when the server sends none, is only logged and the bytes are still
				// returned.
				imageData = baos.toByteArray();
				if(imageData.length != contentLength) {
						throw new Exception("Image Data length does not match Content Length");					
				}
			} catch (Exception e) {
				System.out.println("Corda5Embedder ERROR in getImageData() - " + e.getMessage());
			} finally {
				try { imageStream.close(); } catch (IOException e) { }
			}
		}
		
	  	return imageData;
	}

	/**
	 * Requests a server-side image from the Corda Server.
	 * The LOAD command is sent with the next request only.
	 * 
	 * @param serverSideImageName the name of the image saved on the server.
	 * 
	 * @see #saveImageToCordaServer(String)
	 */
	public void loadServerSideImage( String serverSideImageName ) {	
			retrieveImageSS = true;
			this.serverSideImageName = serverSideImageName;
		}

	/**
	 * Saves current image to the Corda Server, using the password set on this instance.
	 * 
	 * @param serverSideImageName  - no spaces allowed.
	 * 
	 * @see #loadServerSideImage(String)
	 */
	public void saveImageToCordaServer( String serverSideImageName ) {
		// Uses whatever password field is set at call time.
		saveImageToCordaServer(serverSideImageName, password);
	}

	/**
	 * Saves current image to the Corda Server, supplying a password with the request. 
	 * 
	 * @param serverSideImageName  - no spaces allowed.
	 * @param password the password to send, or null for none.
	 * 
	 * @see #loadServerSideImage(String)
	 */
	public void saveImageToCordaServer( String serverSideImageName, String password ) {
		
		String currentImageType = "";

		// First switch to URL format using the current imageType
		if(imageType != null && imageType.trim().length()>0) {
			currentImageType = imageType;
		}	  
		imageType = URL;

		String rtcHTML = getCommportResponse("@_RTNHTML"+"@_EMBVER"+CordaEmbedderVersion+"@_EMBTYPE"+EmbedderType);
		// Append the image type and the save command to the returned URL
		rtcHTML += "@_"+currentImageType.toUpperCase();
		rtcHTML += "@_SAVE"+serverSideImageName;
		// Restore the correct imageType
		imageType = currentImageType;
			  
		// An empty password is left out.
		if( password!=null && password.length()>0) rtcHTML += "@_PW"+password;

		try {
		  URL requestURL = new URL( rtcHTML );		
		  // The stream is opened only so the server handles the save; the body is not read.
		  BufferedInputStream imageStream = new BufferedInputStream( requestURL.openStream() );
		  imageStream.close();
		} catch (Exception e) {
			System.out.println("Error contacting Corda Server - " + e.getMessage());
		}
	}


	/**
	 * Stores the image on the appServer's file system.
	 * <p>
	 * This function saves the image as a file on the server; the first parameter 
	 * should be the directory; the second should be the file name.
	 * </p>
	 * 
     * @param path 	The path to the directory where the image should be stored on the App Server.
     * @param fileName 	The name of the image file.
     * @return 	True if the image was stored on the App Server OK, else false.
     * 
     */	
	public boolean saveImageToAppServer(String path, String fileName)
	{
		try {
			// A null result from getImageData returns false before any file is made.
			byte[] imageData = getImageData();
			if( imageData == null ) throw new IOException("no image data");
			File outFile;
			FileOutputStream outStream;
		
			outFile = new File(path, fileName);
			outStream = new FileOutputStream(outFile);
			outStream.write(imageData);
			outStream.close();
	  			
		} catch (Exception e) {
			System.out.println("Corda5Embedder ERROR in saveImageToAppServer(" + path + ", " + fileName + ") - " + e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Returns null for null input. The output is all ASCII, so the platform charset used by
	 * toString does not alter it.
	 */
	private String encodeString(String data) { 
		if(data != null) {
			int maxLength = data.length();
			char[] inArray = data.toCharArray();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(maxLength);
			
			String hexNum;
			// escape the marked ascii chars and all non-ascii chars
			for( int i = 0; i < maxLength; i++ ) {
				boolean converted = false;
				char ch =inArray[i];
	
				// Chars up to 0x7F are escaped only if marked in the table; every other ASCII char
				// passes through unchanged, so the result is plain ASCII.
				if(ch <= 0x7f) {
					if( encodeURLAB[ ch ] ) {
					   // write out the escape sequence 
					   baos.write(encodeURLBAA[ch], 0, 3);
					   converted = true;
					}
				} else if(ch > 0x7f) {
				//convert foreign character to unicode
					baos.write((byte)'%');  
					baos.write((byte)'u');
 
					// Pads to four hex digits: 0xE9 gives "%u00e9", 0x3B1 gives "%u03b1", 0x4E2D
					// gives "%u4e2d".
					if(ch <= 0x00ff) baos.write((byte)'0');  
					if(ch <= 0x0fff) baos.write((byte)'0');  
 
					hexNum = Integer.toHexString( ch );        
					baos.write(hexNum.getBytes(), 0, hexNum.length());  
					converted = true;
				} 
	
				if(!converted) {
					baos.write( ch );
				} 
			}
		
			data=baos.toString();
		} 
		return data;
	}
	

	/**
	 * Sets the width for the image to be returned by the Corda5Embedder.
	 * 
	 * @param width The desired width, in pixels.
	 */
	public void setWidth( int width )
	{
		this.width = width;
	}

	/**
	 * Sets the height for the image to be returned by the Corda5Embedder.
	 * 
	 * @param height	The desired height, in pixels.
	 */
	public void setHeight( int height )
	{
		this.height = height;
	}


	/**
	 * Zero or negative sizes are replaced by 540x330 and written back to the fields.
	 */
	private void validateHeightWidth() {

		if(height <= 0) {
			height = DEFAULT_HEIGHT;
		}
		if(width <= 0) {
			width = DEFAULT_WIDTH;
		}
	}

	/**
	 * Sets the name of the AppearanceFile - that is, the file containing the chart's appearance.
	 * 
	 * @param fileName	The name of the chart-appearance file.
	 */
	public void setAppearanceFile( String fileName )
	{
		appearanceFile = fileName;
	}
	


	/** 
	 * Removes all queued PC-XML models and command-file requests.
	 */
	public void resetPCXML() {
		cmdVector.removeAllElements();
	}

	/**
	 * Queues a PC-XML model to be loaded by the server (LOADPCXML command).
	 * 
	 * @param xml	The new xml data in PC-XML format.
	 */
	public void loadPCXML( String xml ) {
		cmdVector.add("@_LOADPCXML"+encodeString(xml));
	}

	/**
	 * Queues an inline PC-XML model to be sent to the server (PCXML command).
	 * 
	 * @param xml	The xml data in PCXML format.
	 */
	public void addPCXML( String xml )
	{
		cmdVector.add("@_PCXML"+encodeString(xml));
	}



	
  /**
	 * Adds an object param tag as a name/value pair.
	 * Multiple calls append further pairs.
	 * 
	 * @param name	The name of the tag.
	 * @param value	The value of the tag.
	 */
	public void addObjectParamTag( String name, String value ) {
		  String delim = "PCDELIM";
		  String delimStart = "<"+delim+">";
		  String delimEnd = "</"+delim+">";

		  if(objectParamTag != null && objectParamTag.length()>0) {
		  	// Pairs accumulate for the life of the instance; a null name or value is written as
		  	// "null".
		  	objectParamTag += delimStart+name+delimEnd+delimStart+value+delimEnd;
		  } else {
		  	objectParamTag = delimStart+name+delimEnd+delimStart+value+delimEnd;
		  }
	}

	/**
	 * Sets the image type.
	 * The imageType must be one of the CTS types (for example, "flash", "wbmp", etc.).
	 * 
	 * @param type	The image-type to be returned by the CTS server.
	 */
	public void setImageType( String type )
	{
		this.imageType = type;
	}

	private void validateImageType() {
		if( imageType != null 
			  && imageType.trim().length() > 0
			  && !imageType.equalsIgnoreCase(URL)
			  && !imageType.equalsIgnoreCase(GIF)
			  && !imageType.equalsIgnoreCase(PNG)
			  && !imageType.equalsIgnoreCase(FLASH)
			  && !imageType.equalsIgnoreCase(SVG)
			  && !imageType.equalsIgnoreCase(WBMP)
			  && !imageType.equalsIgnoreCase(PDF)
			  ) {
			addAttributeError("Invalid imageType: " + imageType + "<br />" 
					+ "Valid imageTypes are: \"" + GIF
					+ "\", \"" + PNG + "\", \"" + FLASH
					+ "\", \"" + SVG + "\", \"" + PDF
					+ "\", and \"" + WBMP + "\".");
			}
		}

	/**
	 * Sets the fallback type.
	 * Only "strict" and "loose" are accepted; any other value clears the fallback.
	 * 
	 * @param type	The fallback to be returned by CTS server instead of unsupported format.
	 */
	public void setFallbackType( String type )
	{
		// type must not be null. Anything other than strict or loose, including "none", clears the
		// fallback.
		if( type.equalsIgnoreCase(STRICT) || type.equalsIgnoreCase(LOOSE) ) {
			this.fallback = type;
		} else {
			this.fallback = null;
		}
	}

	private void validateFallback() {
		if( fallback != null  && imageType != null){
			if (this.fallback.equalsIgnoreCase(NONE)) {
				fallback = null;
			} else if ( !fallback.equalsIgnoreCase(STRICT) && !fallback.equalsIgnoreCase(LOOSE)) {
				addAttributeError("Invalid fallback type: " + fallback + "<br />");
				addAttributeError("Valid fallback types are: \"" + STRICT + "\", " + "\"" + LOOSE + "\", and \"" + NONE + "\".");
				fallback = null;				
			}
		}
	}

  /**
	 * Sets the address of the Corda server used to generate the chart.
	 * Note that this function does <b>not</b> set the commport;
	 * use <code>setCommportAddress</code> for that purpose. 
	 * 
	 * @param address	The Server address.
	 */
	public void setServerAddress( String address )
	{
		this.externalServerAddress = address;
	}


	/** 
	 * Sets the address for the commport; this address <i>must</i> be the address of the server
	 * that will be generating the chart.
	 * <p>
	 * <code>setCommportAddress</code> needs to be called before <code>getEmbeddingHTML</code>.
	 * An invalid address sets an error that is returned by the next request.
	 *</p>
	 * @param commportAddress	The address of the Corda server commport, optionally with protocol, port and path. e.g. "127.0.0.1:2002".
	 */
	public void setCommportAddress( String commportAddress )
	{
		int port = 80;

		try
		{
			int idx = commportAddress.indexOf("://");
			if(idx >=0) {
				commportAddress = commportAddress.substring(idx+3);
			}
			
			idx = commportAddress.indexOf("/");
			if(idx>=0) {
				requestPath = commportAddress.substring( idx );
				commportAddress = commportAddress.substring( 0, idx );
			} else {
				requestPath = "/";
			}
			
			idx = commportAddress.indexOf(':');
			if( idx >= 0 )
			{
				this.commportHost = commportAddress.substring( 0, idx );
				commportPort = Integer.parseInt( commportAddress.substring( idx+1 ));
			}
			else {
				this.commportHost = commportAddress;
				commportPort = port;
			}
			error = false;
		} catch (Exception e ) {
			error = true;
			errorString = "<b>ERROR: Invalid commport address</b>";
		}
	}

  /** 
	 * Sets the address of the Cluster Monitor, which is queried for the
	 * server address and commport to use for each request.
	 * <p>
	 * A trailing "?" (or "/?") is appended if missing, and "http://" is
	 * prepended if the address does not start with it.
	 * </p>
	 * 
	 * @param clusterMonitorAddress  URL of the Cluster Monitor.  
	 */
	public void setClusterMonitorAddress(String clusterMonitorAddress) {
		int len = clusterMonitorAddress.length();
		// Makes the address end in '?': "h:2003" becomes "h:2003/?", and "h:2003/" becomes
		// "h:2003/?". A '/' in second-to-last place before another char, as in "h/x", leaves it
		// unchanged.
		if(clusterMonitorAddress.indexOf('?', len-2) != len-1) {
			int loc = clusterMonitorAddress.indexOf('/', len-2);
			if(loc != -1) {
				if(loc == len-1) clusterMonitorAddress +='?';
			} else {
				clusterMonitorAddress +="/?";
			}
		}
		if(clusterMonitorAddress.indexOf("http://")==0) {
			this.clusterMonitorAddress = clusterMonitorAddress;
		} else {
			this.clusterMonitorAddress = "http://"+clusterMonitorAddress;
		}
	}


	/**
	 * Specify if the chart should be cached.
	 * 
	 * @param useCache	true if the chart should be cached (stored) on the server, else false.
	 */
	public void setCacheImage(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * Specifies a PC-SCRIPT that will be sent to CTS.
	 * You can use PC-SCRIPT to customize the appearance of the chart
	 * before it is displayed to the viewer.
	 * 
	 * @param 	script The PC-SCRIPT text to send to the CTS server.
	 */
	public void setPCScript( String script )
	{
		this.pcScript = script;
	}

	/**
	 * Specify extra Corda Server commands.
	 * To specify multiple commands, concatenate them with the '@_' symbol and a new command.
	 * Syntax is: command + @_ + command + @_ + command ...
	 * 
	 * @param scts	A series of commands appended unchanged to the request.
	 */
	public void setExtraCTSCommands(String scts)
	{
		// Appended verbatim, without escaping, after the SVG template and before the PC-SCRIPT.
		this.extraCTSCommands = scts;
	}

	/**
	 * Loads a command file into the Corda Server.
	 * 
	 * @param fName	The path and file name for the command file to be loaded.
	 */
	public void loadCommandFile( String fName )
	{
		loadCommandFile(fName, null);
	}

	/**
	 * Loads a command file into the Corda Server.
	 * 
	 * @param fName	The path and file name for the command file to be loaded.
	 * @param key	Encryption key, or null/empty for an unencrypted file.
	 */
	public void loadCommandFile( String fName, String key )
	{
		if(key == null || key.trim().length() == 0) {
			cmdVector.add("@_LOADREQUEST" + encodeString( fName ));
		} else {
			// The key is sent unescaped; only the file name goes through encodeString.
			cmdVector.add("@_ENCLOADREQUEST" + key +","+ encodeString( fName ));
		}
	}


	/**
	 *  Set Background color string.
	 *  
	 * <p>
	 * <b>Default null</b>
	 * </p>
	 * 
	 * @param bgcolor	The background color.
	 * 
	 */
	public void setBGColorStr( String bgcolor )
	{
	  bgColor = bgcolor;

	}

	/**
	 *  Set extra HTML attributes.
	 *  
	 * <p>
	 * This permits the addition of extra attributes, such as IDs for client-side
	 * Java Scripts. The attributes are surrounded by spaces.
	 * </p>
	 * 
	 * <pre>
	 *  corda5Embedder.setExtraHTMLAttributes("ID='chartID'");
	 * </pre>
	 * 
	 * @param attribs	The extra HTML attributes to be included in the image tag.
	 */
  public void setExtraHTMLAttributes(String attribs ) {
  	extraHTMLAttributes = " "+attribs+" ";
  }
  
  private void validateExtraHTMLAttributes()
  {
  	// An empty string would make charAt(0) throw. The setter always pads to at least two chars,
  	// but direct writes to the public field skip that.
  	if(extraHTMLAttributes != null) {
	  	// Ensure a leading and a trailing space.

	    if(extraHTMLAttributes.charAt(0) != ' ') {
	    	extraHTMLAttributes = " "+extraHTMLAttributes;
	    }
	    if(extraHTMLAttributes.charAt(extraHTMLAttributes.length()-1) != ' ') {
	    	extraHTMLAttributes = extraHTMLAttributes + " ";
	    }

  	}
  }

  /**
   * Requests a descriptive link in the given language.
	 * 
   * @param lang	The language code (e.g., "EN"); null means "EN".
	 */
	public void setReturnDescriptiveLink(String lang) {
		returnDescriptiveLink = true;
		if(lang==null) {
			language = "EN";
		} else {
			language = lang;
		}
	}
	private void validateReturnDescriptiveLink() {
		if(returnDescriptiveLink && language == null) {
			language = "EN";
		}
	}

	
	/**
	 * Sets the user-agent identification string sent to the Corda Server.
	 * 
	 * @param ua	The text to be sent as the User-Agent identification string.
	 */
	public void setUserAgent( String ua )
	{
		userAgent = ua;
	}
	
	
	private void validateUseLogData() {
		if(useLogData) {
			if(password == null) addAttributeError("Graphical Log requests require a password to be set.");
		}
	}

	/**
	 * Specifies an SVG template file for "template charting".
	 * 
	 * @param fileName the name of the SVG template file.
	 */
	public void setUseSVGTemplateFile( String fileName )
	{
		svgTemplate = fileName;
	}
	
	/**
	 * Fetches data from a relational JDBC database.
	 * 
	 * @param graphName			The name of the graph in which the data will live.
	 * @param driverClass		The JDBC driver class to use
	 * @param connectURL		The connect URL (format "jdbc:<vendor>:<database_identifier>")
	 * @param user				The DB user name
	 * @param password		The DB user password
	 * @param query				The select query from which to fetch data
	 */
  public void setDBQuery(String graphName, String driverClass, String connectURL, String user, String password, String query) {
		Connection conn = null;
		Statement  stmt = null;
	
 	// 1. get the driver loaded
		try {
			// Loading the driver class lets DriverManager find a driver for the connect URL.
			Class.forName (driverClass);
			try {
				//2.  connect to the database
				conn  = DriverManager.getConnection (connectURL, user, password);
				// 3. create a stmt
				stmt = conn.createStatement();
				// 4.  create the rs
				ResultSet rs = stmt.executeQuery(query);
				// 5. put the resultset into the chart
				setResultSet(graphName,rs);
				stmt.close();
				conn.close();
			}
			catch (SQLException e)   {
				System.out.println("setDBQuery SQLException " + e);
				e.printStackTrace();
			}
			finally {
				try { if (stmt != null) stmt.close(); if (conn != null) conn.close(); } catch (SQLException e) { }
			}
		}
		catch (Exception e) {
			System.out.println("setDBQuery Exception trying to load JDBC driver " + e);
			e.printStackTrace();
		}
		

	}

	/**
	 * Same steps as setDBQuery, but rows go through setMapResultSet.
	 */
	public void setMapDBQuery(String objectName, String shapeType, String driverClass, String connectURL, String user, String password, String query) {
		Connection conn = null;
		Statement  stmt = null;
	
 	// 1. get the driver loaded
		try {
			Class.forName (driverClass);
			try {
				//2.  connect to the database
				conn  = DriverManager.getConnection (connectURL, user, password);
				// 3. create a stmt
				stmt = conn.createStatement();
				// 4.  create the rs
				ResultSet rs = stmt.executeQuery(query);
				// 5. put the resultset into the chart
				setMapResultSet(objectName, shapeType, rs);
				stmt.close();
				conn.close();
			}
			catch (SQLException e)   {
				System.out.println("setMapDBQuery SQLException " + e);
				e.printStackTrace();
			}
			finally {
				try { if (stmt != null) stmt.close(); if (conn != null) conn.close(); } catch (SQLException e) { }
			}
		}
		catch (Exception e) {
			System.out.println("setMapDBQuery Exception trying to load JDBC driver " + e);
			e.printStackTrace();
		}
		

	}

	/**
	 * Columns are read by label, starting at 1. The result set is read to the end but not closed
	 * here.
	 */
	public void setResultSet(String graphName, ResultSet rs) {
		String objectName="Graph";
		if(graphName != null && !graphName.equals("")) objectName = graphName;

		if(rs != null) {
			StringBuffer sb = new StringBuffer(2048);
			try{
				ResultSetMetaData md = rs.getMetaData();
				int columnCount = md.getColumnCount();
				// Example with columns A and B and one row (x, 1):
				// "Graph.SetData(A<PCTB>B<PCNL>x<PCTB>1<PCNL>)". Null cells come out as "null",
				// and each call appends another SetData to the result-set script.
				sb.append(objectName+".SetData(");
				for(int i=1; i <=columnCount; i++) {
					sb.append(md.getColumnLabel(i));
					if(i < columnCount) sb.append("<PCTB>");
				}
				sb.append("<PCNL>");
		
				while (rs.next()) {
					for(int i=1; i <=columnCount; i++) {
						sb.append(rs.getString(i));
						if(i < columnCount) sb.append("<PCTB>");
					}
					sb.append("<PCNL>");
				}
				sb.append(")");
				if( resultSetPCScript != null && resultSetPCScript.trim().length()>0) {
					resultSetPCScript +=sb.toString();
				} else {
					resultSetPCScript=sb.toString();
				}
				
			} catch(SQLException e) {
				System.out.println("result set exception "+e);
			}
		}
	}

	public void setMapResultSet(String objectName, String shapeName, ResultSet rs) {

		// With an empty object name, or a null shape name or result set, nothing is added and no
		// message is written.
		if(objectName != null && !objectName.equals("")
			&& shapeName != null
			&& rs != null) {
			StringBuffer sb = new StringBuffer(2048);
			try{
				sb.append(objectName).append('.');
				// Any shape name containing "point", in any case, selects SetDataPointValues. Only
				// the first two columns are read: rows (a,1) and (b,2) give
				// "obj.SetShapeValues(a,1;b,2;)".
				if(shapeName.toLowerCase().indexOf("point")!=-1) {
					sb.append("SetDataPointValues(");
				} else {
					sb.append("SetShapeValues(");
				}
				while (rs.next()) {
					sb.append(rs.getString(1)).append(',')
						.append(rs.getString(2)).append(';');
				}
				sb.append(")");
				if( resultSetPCScript != null && resultSetPCScript.trim().length()>0) {
					resultSetPCScript +=sb.toString();
				} else {
					resultSetPCScript=sb.toString();
				}
				
			} catch(SQLException e) {
				System.out.println("setMapResultSet exception "+e);
			}
		}
	}

	/**
	 * The version option defaults to "replace".
	 */
	public void loadData(String objectName, String filename ) {
		loadData(objectName, filename, "replace",null,null);
	}
	public void loadData(String objectName, String filename, String versionOption) {
		loadData(objectName, filename, versionOption,null,null);
	}
	public void loadData(String objectName, String filename, String versionOption, String replaceColumn) {
		loadData(objectName, filename, versionOption,replaceColumn,null);
	}
	public void loadData(String objectName, String filename, String versionOption, String replaceColumn, String rightLeftSide) {
		StringBuffer sb = new StringBuffer();
		// Skipped arguments keep their comma: loadData("g","f.csv","replace",null,"right") gives
		// "g.loadfile(f.csv,replace,,right)".
		sb.append(objectName).append(".loadfile(").append(filename).append(",").append(versionOption);
		if(replaceColumn != null) sb.append(",").append(replaceColumn);
		if(rightLeftSide != null)
		{
			if(replaceColumn == null) sb.append(",");
			sb.append(",").append(rightLeftSide);
		}
		sb.append(")");

		if( loadDataPCScript != null) {
			loadDataPCScript +=sb.toString();
		} else {
			loadDataPCScript=sb.toString();
		}
	}


	public void loadMapData(String objectName, String filename, String versionOption) {
		loadMapData(objectName, filename, versionOption,null,null);
	}
	public void loadMapData(String objectName, String filename, String versionOption, String replaceColumn) {
		loadMapData(objectName, filename, versionOption,replaceColumn,null);
	}
	public void loadMapData(String objectName, String filename, String versionOption, String replaceColumn, String rightLeftSide) {
		StringBuffer sb = new StringBuffer();
		sb.append(objectName).append(".loadmapfile(").append(filename).append(",").append(versionOption);
		if(replaceColumn != null) sb.append(",").append(replaceColumn);
		if(rightLeftSide != null)
		{
			if(replaceColumn == null) sb.append(",");
			sb.append(",").append(rightLeftSide);
		}
		sb.append(")");

		if( loadDataPCScript != null) {
			loadDataPCScript +=sb.toString();
		} else {
			loadDataPCScript=sb.toString();
		}
	}

	public void setData(String objectName, String data) {
	  String delim = "PCDELIM";
	  String delimStart = "<"+delim+">";
	  String delimEnd = "</"+delim+">";

	  StringBuffer sb = new StringBuffer( data );
	  String dataString = sb.toString();
	  // Every LF becomes <PCNL>; CR is kept here and turned into a space when the request is sent.
	  // Null data throws.
	  int loc = dataString.indexOf("\n");
	  while(loc != -1) {
	  	sb.replace(loc, loc+1, "<PCNL>");
	  	dataString = sb.toString();
	  	loc = dataString.indexOf("\n");
	  }
	  data = sb.toString();
	  

	  // Appended as three PCDELIM-wrapped fields (command, object, data); later calls add more
	  // after it.
	  String cmdString = delimStart+"setdata"+delimEnd+delimStart+objectName+delimEnd+delimStart+data+delimEnd;
	  if(genericData != null && genericData.trim().length()>0) {
	  	genericData += cmdString;
	  } else {
	  	genericData = cmdString;
	  }
	}

	public void setMapData(String objectName, String shapeName, String data) {
		  String delim = "PCDELIM";
		  String delimStart = "<"+delim+">";
		  String delimEnd = "</"+delim+">";

		  StringBuffer sb = new StringBuffer( data );
		  String dataString = sb.toString();
		  int loc = dataString.indexOf("\n");
		  while(loc != -1) {
		  	sb.replace(loc, loc+1, "<PCNL>");
		  	dataString = sb.toString();
		  	loc = dataString.indexOf("\n");
		  }
		  data = sb.toString();
		  

		  // Same layout as setData, with the shape name as an extra field before the data.
		  String cmdString = delimStart+"setmapdata"+delimEnd+delimStart+objectName+delimEnd+delimStart+shapeName+delimEnd+delimStart+data+delimEnd;
		  if(genericData != null && genericData.trim().length()>0) {
		  	genericData += cmdString;
		  } else {
		  	genericData = cmdString;
		  }
	}

	/**
	 * Returns the Corda5Embedder version, and build details.
	 * 
	 * @return	The version/build information.
	 */
	public String getCorda5EmbedderVersion() {
		return "Corda5Embedder Version " + CordaEmbedderVersion + " (Build: " + buildNumber + ")";
	}
	
	
	/**
	 * Returns the CordaEmbedder Class version, and build details.
	 * This is simply a wrapper for getCorda5EmbedderVersion().
	 * 
	 * @return	The embedding class version.
	 */
	public String getCordaEmbedderVersion() {
		return getCorda5EmbedderVersion();
	}
	
	/**
	 * Sets the test mode flag.
	 */
	public void setTestModeOn() {
		testMode = true;
	}
	
	/**
	 * Sets the html width.
	 *
	 * @param width The desired HTML width.
	 */
	public void setHTMLWidth(String width)
	{
		htmlWidth = width;
	}

	/**
	 * Sets the html height.
	 * 
	 * @param height The desired HTML height.
	 */
	public void setHTMLHeight(String height)
	{
		htmlHeight = height;
	} 


	/**
	 * Sets whether a trailing slash is appended to the serverInfo. Ex.
	 * <P>ServerInfo=127.0.0.1:2002
	 * <P>instead of: ServerInfo=127.0.0.1:2002/
	 * <P><B>true</B> = the slash will be appended (normal behaviour)
	 * <P><B>false</B> = the slash will <b>NOT</b> be appended
	 * <P><B>Default - true</B> 
	 * 
	 * @param append whether the slash is appended
	 */
	public void serverInfoAppendSlash(boolean append) {
		appendServerInfoSlash = append;
	}

	/**
	 * Turns on the HTML table with no content yet.
	 */
	public void addHTMLTable() {
		// An empty but non-null table object is still sent, as an empty TABLEOBJECT command.
		tableObject = "";
	}
	/**
	 * Adds table content with an empty second entry.
	 * 
	 * @param tableContent - the table content
	 * 
	 */
	public void addHTMLTable(String tableContent) {
		addHTMLTable(tableContent, null);
	}
	/**
	 * Adds table content and an entry content.
	 * 
	 * @param tableContent - the table content
	 * @param entryContent - the entry content, or null for an empty entry
	 * 
	 */
	public void addHTMLTable(String tableContent, String entryContent) {
		String delim = "PCDELIM";
		String delimStart = "<"+delim+">";
		String delimEnd = "</"+delim+">";

		if(tableObject != null && tableObject.length() !=0){
			tableObject += delimStart+tableContent+delimEnd;
		}
		else {
			tableObject = delimStart+tableContent+delimEnd;
		}
		if(entryContent != null){ 
			tableObject += delimStart+entryContent+delimEnd;
		}
		else {
			// A null entry still writes an empty delimited field, so each table content keeps a
			// partner entry.
			tableObject += delimStart+delimEnd;
		}
	}
	
	/**
	 * Each error becomes its own paragraph. They are returned only by getEmbeddingHTML with
	 * debugOn.
	 */
	public void addAttributeError(String errorString) {
		if(attributeErrors == null) {
			attributeErrors = "";
		}
		attributeErrors += "<p>" + errorString + "</p>\n";
	}

		
	/**
	 * Each connect attempt runs in a helper thread, so the caller stops waiting at the deadline
	 * even if a connect hangs.
	 */
	private Socket getSocket(String commportHost, int commportPort, int timeout) throws IOException 
	{
		Socket socket = null;
    long t0 = System.currentTimeMillis();
    int dt = timeout;

    // retry connecting in a separate thread until the timeout is used up
    while(socket == null) {
      GetSocketThread gst = new GetSocketThread(commportHost, commportPort); 
      gst.start();
      try {
        // join waits only for the part of the overall budget still left, so all attempts together
        // stay within timeout. If an attempt thread ends early without a socket, the loop starts a
        // fresh attempt at once.
        gst.join(dt);
      } catch(InterruptedException e) {
      }

      socket = gst.getSocket();

      if(socket == null) {
        try {
          // The unfinished attempt is interrupted before the next one starts.
          gst.interrupt();
        } catch(Exception e) {
          // ignored
        }
        // Example: with a 5000 ms budget and a first attempt that gave up after 1200 ms, the next
        // join waits at most 3800 ms. Once nothing is left, an InterruptedIOException ends the
        // retries.
        dt = timeout - (int)(System.currentTimeMillis() - t0);
        if(dt <= 0) {
          throw new InterruptedIOException("New Socket timeout");
        }
      }
    }

    return socket;
	}
	
	

}
