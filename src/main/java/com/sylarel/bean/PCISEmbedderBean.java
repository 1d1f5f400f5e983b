package com.sylarel.bean;

/**
 * This is the documentation for class 'PCISEmbedderBean'. This class
 * essentially provides methods, some of them derived from the parent
 * class 'PopChartEmbedderBean', which together allow a caller to interface
 * with the PopChart Intelligent Server or Intelligent Peer (PCIS) from
 * within a JSP or servlet.  Not only are many of the parent methods
 * available in this class, but a special sub-group of methods (begining
 * with setOutputToXXXXXX) are designed to "add onto" the parent methods
 * to provide additional usability for this PCIS implementation.
 * 
 */

public class PCISEmbedderBean extends PopChartEmbedderBean {

  /**
   * Sets the HTML width of the output through setHtmlWidth.
   */

  public void setHTMLWidth(String htmlW) {
    super.setHtmlWidth(htmlW);
  }

  /**
   * Sets the HTML height of the output through setHtmlHeight.
   */

  public void setHTMLHeight(String htmlH) {
    super.setHtmlHeight(htmlH);
  }

  /**
   * Enables full requests and sets the maximum request length from
   * the given numeric string.
   */

  public void setUseCommPortIfOverLength(String maxSize) {
    makeFullRequest = true;
    // Throws NumberFormatException on a null or non-numeric string, and makeFullRequest has
    // already been set to true by then.
    maxRequestLength = Integer.parseInt(maxSize);
  }

  /**
   * Uses the comm port for every request when flag is true (full
   * requests are turned off).
   */

  public void setUseCommPortAlways(boolean flag) {
    // This call and setUseCommPortNever write the same field with opposite senses, so whichever
    // runs last wins.
    makeFullRequest = !flag;
  }

  /**
   * Never uses the comm port when flag is true (full requests are
   * turned on).
   */

  public void setUseCommPortNever(boolean flag) {
    // Passing false here turns full requests off, which is the same as setUseCommPortAlways(true).
    makeFullRequest = flag;
  }

  /**
   * Has no effect.
   */

  public void setUseLoadBalancing(boolean flag) {
    //do nothing
  }

  /**
   * Sets whether the image is cached.
   */

  public void setCacheImage(boolean flag) {
    super.setUseCache(flag);
  }

  /**
   * Sets the fallback to "strict" when flag is true, otherwise "loose".
   */

  public void setUseStrict(boolean flag) {
    if (flag)
      super.setFallback("strict");
    else
      super.setFallback("loose");
  }

  /**
   * Sets the image type to GIF when flag is true.
   */

  public void setOutputToGIF(boolean flag) {
    if (flag)
      super.setImageType("gif");
  }

  /**
   * Sets the image type to FLASH when flag is true; the fallback is
   * always set to "none".
   */

  public void setOutputToFLASH(boolean flag) {
    if (flag)
      super.setImageType("flash");
    // The fallback is cleared even when flag is false, so calling this with false still overwrites
    // any fallback set earlier.
    super.setFallback("none");
  }

  /**
   * Sets the image type to FLASH with a "strict" (flag true) or "loose"
   * fallback.
   */

  public void setOutputToFLASHWithFallback(boolean flag) {
    // The image type is set whatever the flag is; the flag only picks the fallback.
    super.setImageType("flash");
    if (flag)
      super.setFallback("strict");
    else
      super.setFallback("loose");
  }

  /**
   * Sets the image type to PNG when flag is true.
   */

  public void setOutputToPNG(boolean flag) {
    if (flag)
      super.setImageType("png");
  }

  /**
   * Sets the image type to SVG when flag is true; the fallback is
   * always set to "none".
   */

  public void setOutputToSVG(boolean flag) {
    if (flag)
      super.setImageType("svg");
    // The fallback is cleared even when flag is false, as in setOutputToFLASH.
    super.setFallback("none");
  }

  /**
   * Sets the image type to SVG with a "strict" (flag true) or "loose"
   * fallback.
   */

  public void setOutputToSVGWithFallback(boolean flag) {
    super.setImageType("svg");
    if (flag)
      super.setFallback("strict");
    else
      super.setFallback("loose");
  }

  /**
   * Sets the image type to WBMP when flag is true.
   */

  public void setOutputToWBMP(boolean flag) {
    if (flag)
      super.setImageType("wbmp");
  }

  /**
   * Sets the server information.  A null or empty value is ignored.
   */

  public void setServerInfo(String serverM) {
    if ((serverM != null) && (serverM.length() > 0)) {
      this.serverInfo = serverM;  // replace
      if (debugVerbose)
        System.out.println("BEAN DV: serverInfo has been set to '" + serverM
                         + "'");
    } else
      if (debug || debugVerbose)
        System.out.println("BEAN Exception: The value passed in for"
                         + " 'serverInfo' is null.");
  }

  /**
   * Sets the comm port and appends it in parentheses to the current
   * server information.  A null or empty value is ignored.
   */

  public void setCommPort(String port) {
    if ((port != null) && (port.length() > 0)) {
      // Each call appends another "(port)" to serverInfo, so setServerInfo must run first and this
      // must run only once; calling it twice gives "host(p1)(p2)".
      this.commPort = port;
      // Use commPort to set serverInfo as required for PopChartEmbedder
      serverInfo = serverInfo + "(" + port + ")";
      if (debugVerbose)
        System.out.println("BEAN DV: commPort [serverInfo(commPort)]"
                         + " has been set to '"
                         + serverInfo + "'");
    } else
      if (debug || debugVerbose)
        System.out.println("BEAN Exception: The value passed in for"
                         + " 'commPort' is null.");
  }

  /**
   * Sets the background color string used in the request.
   */

  public void setBgColorStr(String bgColorStr) {
    super.setBgColor(bgColorStr);
  }

  /**
   * Sets the SVG template file.
   */

  public void setUseSVGTemplateFile(String filename) {
    super.setSvgTemplate(filename);
  }

  /**
   * Requests a descriptive link instead of the graphic and sets the
   * language from the given string.
   */

  public void setReturnTextDescription(String language) {
    super.setReturnDescriptiveLink(true);
    super.setLanguage(language);
  }

  /**
   * Loads the named server-side image.  The name is the same as you
   * would use in setSaveImageAsServerSide(String name).
   */

  public void setRetrieveImageServerSide(String serverSideImage) {
    super.loadServerSideImage(serverSideImage);
  }

  /**
   * Enables returning the log data and sets the password used for the
   * request.
   */

  public void setReturningGraphicalLog(String passwordIn) {
    super.setUseLogData(true);
    super.setPassword(passwordIn);
  }

  /**
   * Saves the generated image as a file on the application server
   * in the given directory.
   */

  public void setSaveImageAsLocally(String fileName, String pathName) {
    super.saveImageToAppServer(pathName, fileName);
  }

  /**
   * Saves the generated image to the server under the given file name,
   * using the current password.
   */

  public void setSaveImageAsServerSide(String fileName) {
    // Uses the password field as it stands at call time, so setReturningGraphicalLog must run
    // first if its password is wanted.
    super.saveImageToPopChartServer(fileName, password);
  }

  /**
   * Sets the extra PCS commands to add on to whatever commands have
   * been specified.
   */

  public void setExtraPCISCommands(String commands) {
    super.setExtraPCSCommands(commands);
  }

  /**
   * Gets this version of 'PCISEmbedderBean'.
   */

  public String getPcisEmbedderVersion() {
    return super.getPopChartEmbedderVersion();
  }

}
