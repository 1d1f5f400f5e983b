package com.sylarel.pcis;

/**
 * This is the documentation for class 'PCISEmbedder'. This class
 * essentially provides methods, some of them derived from the parent
 * class 'PopChartEmbedder', which together allow a caller to interface
 * with the PopChart Intelligent Server or Intelligent Peer (PCIS) from
 * within a JSP or servlet.  Not only are many of the parent methods
 * available in this class, but a special sub-group of methods (begining
 * with setOutputToXXXXXX) are designed to "add onto" the parent methods
 * to provide additional usability for this PCIS implementation.
 * 
 */

public class PCISEmbedder extends PopChartEmbedder {

  /**
   * Retrieves an image from the specified server-side file.
   *
   * @param serverSideImage   full name for server side image
   */

  public void retrieveImageServerSide(String serverSideImage) {
    loadServerSideImage(serverSideImage);
  }

  /**
   * Saves the generated image as a file on the central (external)
   * server, using the current password.
   *
   * @param   fileName  full name for server side image
   */

  public void saveImageAsServerSide(String fileName) {
    // Uses the password field as it stands now, for example one set earlier by
    // setReturningGraphicalLog.
    saveImageToPopChartServer(fileName, password);  // use current password
  }

  /**
   * Saves the generated image as a file on the central (external)
   * server.
   *
   * @param   fileName  full name for server side image
   * @param   password  user authorization to write this image
   */

  public void saveImageAsServerSide(String fileName, String password) {
    saveImageToPopChartServer(fileName, password);
  }

  /**
   * Saves the generated image as a file on the local server
   * in the directory specified.
   *
   * @param   fileName  full name for the image file
   * @param   pathName  path name of local directory where you want to
   *                      store image
   */

  public boolean saveImageAsLocally(String fileName, String pathName) {
    return saveImageToAppServer(pathName, fileName);
  }

  /**
   * Selects a server from the server list based on its weight and
   * returns it as "host,address:port,instance".  Returns null if the
   * list cannot be parsed.
   *
   * @param   s        list of server entries
   * @param   _debug   not used
   */

  public static String getServerInfo(String s, boolean _debug) {
    try {
      int x, i, j, k, w, n, tot = s.split(",").length, p;
  
      // one array entry for each comma-separated server
      int port[] = new int[tot], instance[] = new int[tot], weight[] = new int[tot];
      String host[] = new String[tot];
      String address[] = new String[tot];
      String url = "";
      String entry, addressPart, serverList = s;
  
      tot = 0;
      for (x = 0; x < host.length; x++) {
        p = 0;
        if ((i = serverList.indexOf(',')) == -1)
          i = serverList.length();
  
        entry = serverList.substring(0, i);
        if (x < host.length - 1)
          serverList = serverList.substring(i + 1);
  
        // optional "(address:port)" part
        i = entry.indexOf('(');
        if (i == -1)
          url = "";
        else {
          j = entry.indexOf(')');
          // A ')' missing or placed before '(' throws, and the catch below then makes the method
          // return null.
          addressPart = entry.substring(i + 1, j).trim();

          // Only text containing a dot is read as an address; a plain "(8080)" is left in
          // addressPart and parsed below as the port.
          if (addressPart.indexOf('.') != -1) {  // decode internet address/url if used
            if (addressPart.indexOf("http://") == 0)
              addressPart = addressPart.substring(7);  // handle if "http://" prefix used
            k = addressPart.indexOf(':');
            if (k != -1) {
              url = addressPart.substring(0, k).trim();
              addressPart = addressPart.substring(k + 1).trim();
              k = addressPart.indexOf('/');
              if (k >= 0) {
                url += addressPart.substring(k);
                addressPart = addressPart.substring(0, k);
              }
            } else {
              url = addressPart;
              // A dotted address with no port leaves p at 0; getCommPortHost and getCommPortNumber
              // treat ":0" as the no-port case.
              addressPart = null;
            }
          }

          if (addressPart != null)
            p = Integer.parseInt(addressPart);

          entry = entry.substring(0, i) + entry.substring(j + 1);
        }
  
        // optional "[instance]" part
        i = entry.indexOf('[');
        if (i == -1) {
          n = 1;
        } else {
          j = entry.indexOf(']');
          n = Integer.parseInt(entry.substring(i + 1, j).trim());
          entry = entry.substring(0, i) + entry.substring(j + 1);
        }
  
        // optional "{weight}" part
        i = entry.indexOf('{');
        if (i != -1) {
          w = Integer.parseInt(entry.substring(i + 1, entry.indexOf('}')).trim());
          // Everything from '{' onward is dropped, so the weight must come last in the entry.
          entry = entry.substring(0, i);
        } else
          w = 1;
  
        tot += w;
        weight[x] = w;
        address[x] = url;
        port[x] = p;
        instance[x] = n;
        host[x] = entry.trim();
      }
  
      // Picks an entry with chance proportional to its weight; m is in [0, tot), and since m <=
      // running sum always holds by the last entry the loop ends.
      double m = tot * Math.random();
      i = 0;
      x = 0;
      while (true) {
        i += weight[x];
        if (m <= i)
          return host[x] + "," + address[x] + ":" + port[x] + "," + instance[x];
        x++;
      }
    } catch (Exception ex) {
      // Any parse failure, including a null list, yields null, which setServerInfo reports.
      return null;
    }
  }

  /**
   * Get the host name portion of the server info string.
   *
   * @param   commPort  server info to extract the host from
   * @return  comm port host, or null if the port is zero
   */

  public static String getCommPortHost(String commPort) {
	String s = null;
    int i = commPort.indexOf(',');
    // Checks the two characters after the first comma; ":0" there means no port was given, and
    // null is returned.
    if (!commPort.substring(i + 1, i + 3).equals(":0")) {
      String hostName = commPort.substring(i + 1, commPort.indexOf(',', i + 1));
      // Drops the ":port" suffix, so "srv,a.b/x:81,2" gives "a.b/x", then the path is cut below.
      hostName = hostName.substring(0, hostName.lastIndexOf(':'));
      int j;
	  if (hostName.length() > 0) {
        if ((j = hostName.indexOf('/')) >= 0)
          hostName = hostName.substring(0, j);
	  } else {
        hostName = commPort.substring(0, commPort.indexOf(','));
        hostName = hostName.substring(hostName.indexOf("//") + 2);
        if ((j = hostName.indexOf(':')) >= 0) {
          hostName = hostName.substring(0, j);
        } else {
          if ((j = hostName.indexOf('/')) >= 0)
            hostName = hostName.substring(0, j);
        }
      }
      s = hostName;
    }
    return s;
  }

  /**
   * Always returns an empty string.
   *
   * @param   commPort  not used
   * @return  empty string
   */

  public static String getCommPortSuffix(String commPort) {
    return "";
  }

  /**
   * Get the server name portion of the server info string (the text
   * before the first comma).
   *
   * @param   commPort  server info to extract the server name from
   * @return  server name substring
   */

  public static String getServerName(String commPort) {
    return commPort.substring(0, commPort.indexOf(','));
  }

  /**
   * Get the port number portion of the server info string.
   *
   * @param   commPort  server info to extract the port number from
   * @return  port number, 80 if none is given
   */

  public static int getCommPortNumber(String commPort) {
	if (commPort.indexOf(",:0,") >= 0) {  // assumes protocol is "http:"
       String s = commPort.substring(7, commPort.indexOf(','));
	   int i;
       if ((i = s.indexOf(':')) < 0)
         return 80;
	   s = s.substring(i + 1);
	   if ((i = s.indexOf('/')) >= 0)
		 s = s.substring(0, i);
       return Integer.parseInt(s);
	}

    int i = commPort.indexOf(',');
    if (commPort.indexOf(":0,", i) >= 0)  // found port zero
      return 80;
    int j = commPort.indexOf(',', i + 1);
    // The text between the first two commas is the "address:port" part; the last ':' marks the
    // port.
    String s = commPort.substring(i, j);
    int k = s.lastIndexOf(':');
    s = s.substring(k + 1);
    return Integer.parseInt(s);
  }

  /**
   * Always returns an empty string.
   *
   * @param   commPort  not used
   * @return  empty string
   */

  public static String getCacheSegment(String commPort) {
    return "";
  }

  /**
   * Sets the graphic type to GIF
   */

  public void setOutputToGIF() {
    setImageType("gif");
  }

  /**
   * Sets the graphic type to PNG
   */

  public void setOutputToPNG() {
    setImageType("png");
  }

  /**
   * Sets the graphic type to FLASH
   */

  public void setOutputToFLASH() {
    setImageType("flash");
  }

  /**
   * Sets the graphic type to FLASH, with a "strict" (flag true) or
   * "loose" fallback type.
   */

  public void setOutputToFLASHWithFallback(boolean flag) {
    setImageType("flash");
    if (flag) setFallbackType("strict");
    else setFallbackType("loose");
  }

  /**
   * Sets the graphic type to SVG
   */

  public void setOutputToSVG() {
    setImageType("svg");
  }

  /**
   * Sets the graphic type to SVG, with a "strict" (flag true) or
   * "loose" fallback type.
   */

  public void setOutputToSVGWithFallback(boolean flag) {
    setImageType("svg");
    if (flag) setFallbackType("strict");
    else setFallbackType("loose");
  }

  /**
   * Sets the graphic type to WBMP
   */

  public void setOutputToWBMP() {
    setImageType("wbmp");
  }

  /**
   * Uses the comm port for every request (full requests are turned off).
   */

  public void setUseCommPortAlways() {
    makeFullRequest = false;
  }

  /**
   * Never uses the comm port (full requests are turned on).
   */

  public void setUseCommPortNever() {
    makeFullRequest = true;
  }

  /**
   * Enables full requests and sets the maximum request length.
   */

  public void setUseCommPortIfOverLength(int maxLen) {
    makeFullRequest = true;
    maxRequestLength = maxLen;
  }

  /**
   * Sets the server information.  The server list is parsed and the
   * selected server's name, comm port host and comm port number are
   * stored.
   */

  public void setServerInfo(String serverInfo) {
    // A list that fails to parse sets an error that is returned by the next request.
    String server = getServerInfo(serverInfo, false);	
    error = server == null;
    if (error) {
      errorString = "<b>ERROR: Invalid server info</b>";
      return;
    }
	externalServerAddress = getServerName(server);
    commportHost = getCommPortHost(server);
    commportPort = getCommPortNumber(server);
  }

  /**
   * Sets the graphic to show a text description rather than
   * the graphic itself.
   */

  public void setReturnTextDescription(String language) {
    setReturnDescriptiveLink(language);
  }

  /**
   * Has no effect.
   */

  public void setCacheSegment(int segVal) {
  }

  /**
   * Sets the extra PCIS commands to add on to whatever commands have
   * been specified.
   */

  public void setExtraPCISCommands(String commands) {
    setExtraPCSCommands(commands);
  }

  /**
   * Gets this version of 'PCISEmbedder'.
   */

  public String getPCISEmbedderVersion() {
    return getPopChartEmbedderVersion();
  }

  /**
   * Has no effect.
   */

  public void setUseLoadBalancing(boolean useLoadBalancing) {
    //do nothing
  }

  /**
   * Enables returning the log data, using the current password.
   */

  public void setReturningGraphicalLog() {
    // Re-stores the current password, so this only switches useLogData on.
    setReturningGraphicalLog(password);
  }

  /**
   * Enables returning the log data and sets the password used for the
   * request.
   *
   * @param   passwordIn  password for the currently generated image
   */

  public void setReturningGraphicalLog(String passwordIn) {
    useLogData = true;
    password = passwordIn;
  }

}
