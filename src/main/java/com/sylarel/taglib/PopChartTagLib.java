/*
 * Collects chart settings from a JSP tag's attributes and its nested sub-tags into one
 * PopChartEmbedder, then writes the embedding HTML that the embedder produces into the page when
 * the tag closes. Most setters check their text value, then copy it to an embedder field or
 * forward it to an embedder method, and print console messages that depend on debug and
 * debugVerbose. A rejected value leaves the earlier setting in place. Because the flags are read
 * at call time, setting them affects only the calls that come after. doStartTag buffers the body
 * so that sub-tags, which reach this handler through getParent, run their setters before doEndTag
 * renders the output.
 */
package com.sylarel.taglib;

import com.sylarel.pcis.PopChartEmbedder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** 
 * <P><B>PopChartTagLib</B> is the core tag library class that encapsulates
 * the PopChartEmbedder class for JSP/JSTL development.</P>
 */
public class PopChartTagLib extends BodyTagSupport {
  /**
   * The metadata for the embedding object.
   */
  PopChartEmbedder graph = new PopChartEmbedder();

  /**
   * Determines if custom exception messages need to be generated.
   */
  protected boolean debug;
  /**
   * Determines if more custom exception messages need to be generated.
   */
  protected boolean debugVerbose = false;

  /**
   * Both debug flags start false: debug is set here and debugVerbose by its initializer. Until
   * setDebug or setDebugVerbose runs, the setters print nothing.
   */
  public PopChartTagLib() {
    super();
    debug = false;
  }

  public void setWidth(String width) {
    try {
      // parseInt throws for null, blank or padded text, decimals such as "12.5", and values
      // outside the int range. The catch swallows the error, so graph.width keeps its previous
      // value.
      int tempInt = Integer.parseInt(width);
      // Zero is accepted, but a negative number such as "-5" parses and is then ignored, leaving
      // the earlier width in place.
      if (tempInt >= 0) {
        graph.width = tempInt;
      }
      if (debugVerbose) {
        System.out.println("TagLib DV: width has been set to '" + width +
                           "'.");
      }
    } catch (Exception e) {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception " + e + 
        ": caught when setting width to '" + width + "'.");
      }
    }
  }

  public void setHeight(String height) {
    try {
      // Parsing and validation work as in setWidth: unparsable text is swallowed by the catch, and
      // negative numbers are ignored.
      int tempInt = Integer.parseInt(height);
      if (tempInt >= 0) {
        graph.height = tempInt;
      }
      if (debugVerbose) {
        System.out.println("TagLib DV: height has been set to '" + height +
                           "'.");
      }
    } catch (Exception e) {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception " + e + 
        ": caught when setting height to '" + height + "'.");
      }
    }
  }

  public void setHtmlWidth(String htmlWidth) {
    // Null, empty and whitespace-only values are rejected. An accepted value is stored untrimmed,
    // so " 100% " keeps its spaces, unlike the address setters further down.
    if (htmlWidth != null && htmlWidth.trim().length() > 0) {
      graph.htmlWidth = htmlWidth;
      if (debugVerbose) {
        System.out.println("TagLib DV: htmlWidth has been set to '" + htmlWidth +
                           "'.");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: " + 
        "The value passed in for htmlWidth is null.");
      }
    }
  }

  public void setHtmlHeight(String htmlHeight) {
    if (htmlHeight != null && htmlHeight.trim().length() > 0) {
      graph.htmlHeight = htmlHeight;
      if (debugVerbose) {
        System.out.println("TagLib DV: htmlHeight has been set to '" + htmlHeight +
                           "'.");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: " + 
        "The value passed in for htmlHeight is null.");
      }
    }
  }

  public void setDebug(String debug) {
    // A null value counts as true, so a sub-tag with no body turns debugging on. Any text other
    // than "true" in any letter case, such as "yes" or "1", turns it off.
    if (debug == null || debug.equalsIgnoreCase("true")) {
      this.debug = true;
    } else {
      this.debug = false;
    }
    // This message prints whatever the flag's value, even when debugging is being switched off.
    System.out.println("TabLib DEBUG: Debug has been set to '" + debug + "'.");
  }

  public void setDebugVerbose(String debugVerbose) {
    // This uses the same rule as setDebug: null or "true" in any case enables it, and anything
    // else disables it. The message after it always prints.
    if (debugVerbose == null || debugVerbose.equalsIgnoreCase("true")) {
      this.debugVerbose = true;
    } else {
      this.debugVerbose = false;
    }
    System.out.println("TagLib DV: Debug verbose has been set to '" + debugVerbose +
                       "'.");
  }

  public void setAppendServerInfoSlash(String appendServerInfoSlash) {
    // This flag follows the same parsing rule as setDebug: null or case-insensitive "true" sets
    // it, and any other text clears it.
    if (appendServerInfoSlash == null || 
        appendServerInfoSlash.equalsIgnoreCase("true")) {
      graph.appendServerInfoSlash = true;
    } else {
      graph.appendServerInfoSlash = false;
    }
    if (debugVerbose) {
      System.out.println("TagLib DV: appendServerInfoSlash has been set to '" +
                         appendServerInfoSlash + "'.");
    }
  }

  public void setUseCache(String useCache) {
    // The same null-or-"true" rule applies, so an empty UseCache sub-tag, which passes null, turns
    // caching on.
    if (useCache == null || useCache.equalsIgnoreCase("true")) {
      graph.useCache = true;
    } else {
      graph.useCache = false;
    }
    if (debugVerbose) {
      System.out.println("TagLib DV: useCache has been set to '" +
                         useCache + "'.");
    }
  }

  public void loadPCXML(String pcxml) {
    // Only null is rejected here. An empty or blank string is still forwarded to the embedder.
    if (pcxml != null) {
      graph.loadPCXML(pcxml);
      if (debugVerbose) {
        System.out.println("TagLib DV: Method 'pcxml' has been called with " +
                           "'source' file parameter '" + pcxml + "'.");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: Method 'pcxml' has been called " +
                           "with the value of 'source' as null.");
      }
    }
  }

  public void addPCXML(String pcxml) {
    // As in loadPCXML, only null is rejected, so empty text still reaches graph.addPCXML.
    if (pcxml != null) {
      graph.addPCXML(pcxml);
      if (debugVerbose) {
        System.out.println("TagLib DV: Method pcxml has been called with " +
                           "pcxml of '" + pcxml + "'.");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: Method pcxml has been called " +
                           "with pcxml of 'null'.");
      }
    }
  }

  public void setImageType(String imageType) {
    // Nothing is checked here. A null value overwrites any earlier imageType, and it does so
    // without a debug message.
    graph.imageType = imageType;
    if (debugVerbose) {
      System.out.println("TagLib DV: imageType has been set to '" + imageType + "'.");
    }
  }

  public void setFallback(String fallback) {
    // Like imageType, this is stored as given, including null or empty text.
    graph.fallback = fallback;
    if (debugVerbose) {
      System.out.println("TagLib DV: fallback has been set to '" + fallback + "'.");
    }
  }

  public void setClusterMonitorAddress(String clusterMonitorAddress) {
    // The value is trimmed before it is stored, so " server " becomes "server". The verbose
    // message still shows the untrimmed input.
    if (clusterMonitorAddress != null && clusterMonitorAddress.trim().length() > 0) {
      graph.clusterMonitorAddress = clusterMonitorAddress.trim();
      if (debugVerbose) {
        System.out.println("TagLib DV: clusterMonitorAddress has been set to '" +
                           clusterMonitorAddress + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " + 
                           "'clusterMonitorAddress' is either null or empty.");
      }
    }
  }

  public void setExternalServerAddress(String externalServerAddress) {
    // This uses the same blank check and trimming as clusterMonitorAddress.
    if (externalServerAddress != null && externalServerAddress.trim().length() > 0) {
      graph.externalServerAddress = externalServerAddress.trim();
      if (debugVerbose) {
        System.out.println("TagLib DV: externalServerAddress has been set to '" + 
                           externalServerAddress + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " + 
                           "'externalServerAddress' is either null or empty.");
      }
    }
  }

  public void setInternalCommPortAddress(String internalCommPortAddress) {
    // This uses the same blank check and trimming as the other address setters.
    if (internalCommPortAddress != null && internalCommPortAddress.trim().length() > 0) {
      graph.internalCommPortAddress = internalCommPortAddress.trim();
      if (debugVerbose) {
        System.out.println("TagLib DV: internalCommPortAddress has been set to '" + 
                           internalCommPortAddress + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " + 
                           "'internalCommPortAddress' is either null or empty.");
      }
    }
  }

  public void setUserAgent(String userAgent) {
    // Blank values are rejected, but an accepted value is stored untrimmed.
    if (userAgent != null && userAgent.trim().length() > 0) {
      graph.userAgent = userAgent;
      if (debugVerbose) {
        System.out.println("TagLib DV: userAgent has been set to '" + userAgent +
                           "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'userAgent' is null.");
      }
    }
  }

  public void setExtraHTMLAttributes(String extraHTMLAttributes) {
    // The attribute text is stored exactly as given, with surrounding whitespace kept.
    if (extraHTMLAttributes != null && extraHTMLAttributes.trim().length() > 0) {
      graph.extraHTMLAttributes = extraHTMLAttributes;
      if (debugVerbose) {
        System.out.println("TagLib DV: extraHTMLAttributes has been set to '" + 
                           extraHTMLAttributes + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'extraHTMLAttributes' is null.");
      }
    }
  }

  public void setBgColor(String bgColor) {
    // Blank values are rejected, and an accepted colour value is stored untrimmed.
    if (bgColor != null && bgColor.trim().length() > 0) {
      graph.bgColor = bgColor;
      if (debugVerbose) {
        System.out.println("TagLib DV: bgColor has been set to '" + 
                            bgColor + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'bgColor' is null.");
      }
    }
  }

  public void setPcScript(String pcScript) {
    // Blank scripts are rejected. Accepted text, including any surrounding whitespace or newlines
    // from a sub-tag body, is stored unchanged.
    if (pcScript != null && pcScript.trim().length() > 0) {
      graph.pcScript = pcScript;
      if (debugVerbose) {
        System.out.println("TagLib DV: pcScript has been set to '" + 
                            pcScript + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'pcScript' is null.");
      }
    }
  }

  public void setAppearanceFile(String appearanceFile) {
    // Blank values are rejected, and the value is stored as given.
    if (appearanceFile != null && appearanceFile.trim().length() > 0) {
      graph.appearanceFile = appearanceFile;
      if (debugVerbose) {
        System.out.println("TagLib DV: appearanceFile has been set to '" + 
                            appearanceFile + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'appearanceFile' is null.");
      }
    }
  }

  public void setSvgTemplate(String svgTemplate) {
    // Body text from the SvgTemplate sub-tag arrives here. A null or blank body leaves any earlier
    // template in place.
    if (svgTemplate != null && svgTemplate.trim().length() > 0) {
      graph.svgTemplate = svgTemplate;
      if (debugVerbose) {
        System.out.println("TagLib DV: svgTemplate has been set to '" + 
                            svgTemplate + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'svgTemplate' is null or empty.");
      }
    }
  }

  public void setLanguage(String language) {
    // Blank values are rejected, and an accepted value is stored untrimmed.
    if (language != null && language.trim().length() > 0) {
      graph.language = language;
      if (debugVerbose) {
        System.out.println("TagLib DV: language has been set to '" + 
                            language + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'language' is null or empty.");
      }
    }
  }

  public void setReturnDescriptiveLink(String returnDescriptiveLink) {
    // Null or case-insensitive "true" enables the link, and any other text disables it.
    if (returnDescriptiveLink == null || 
        returnDescriptiveLink.equalsIgnoreCase("true")) {
      graph.returnDescriptiveLink = true;
    } else {
      graph.returnDescriptiveLink = false;
    }
    if (debugVerbose) {
      System.out.println("TagLib DV: returnDescriptiveLink has been set to '" + 
                         returnDescriptiveLink + "'");
    }
  }

  public void addHTMLTable(String graphFile) {
    // Both addHTMLTable overloads forward directly, with no null check and no debug output.
    graph.addHTMLTable(graphFile);
  }

  public void addHTMLTable(String graphFile, String title) {
    graph.addHTMLTable(graphFile, title);
  }

  public void setExtraPCSCommands(String extraPCSCommands) {
    // Blank values are rejected, and the command text is stored untrimmed.
    if (extraPCSCommands != null && extraPCSCommands.trim().length() > 0) {
      graph.extraPCSCommands = extraPCSCommands;
      if (debugVerbose) {
        System.out.println("TagLib DV: extraPCSCommands has been set to '" +
                           extraPCSCommands + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in " +
                           "for 'extraPCSCommands' is null or empty.");
      }
    }
  }

  public void loadCommandFile(String commandFile) {
    if (commandFile != null && commandFile.trim().length() > 0) {
      // Unlike most setters here, this passes a trimmed value on, so " cmds.pcs " reaches the
      // embedder as "cmds.pcs".
      graph.loadCommandFile(commandFile.trim());
      if (debugVerbose) {
        System.out.println("TagLib DV: commandFile has been set to '" + 
                            commandFile + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'loadCommandFile' is null or empty.");
      }
    }
  }

  public void setServerSideImage(String serverSideImage) {
    // The attribute path delegates to the method the ServerSideImage sub-tag calls, so both paths
    // share one blank check.
    this.loadServerSideImage(serverSideImage);
  }

  public void loadServerSideImage(String serverSideImage) {
    if (serverSideImage != null && serverSideImage.trim().length() > 0) {
      // The untrimmed value is forwarded.
      graph.loadServerSideImage(serverSideImage);
      if (debugVerbose) {
        System.out.println("TagLib DV: retrieveImageServerSide has been set to '" + 
                            serverSideImage + "'");
      }
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: The value passed in for " +
                           "'retrieveImageServerSide' is null.");
      }
    }
  }

  public void setPassword(String password) {
    // A blank password is dropped with no message at any debug level. The verbose message leaves
    // the value out.
    if (password != null && password.trim().length() > 0) {
      graph.password = password;
      if (debugVerbose) {
        System.out.println("TagLib DV: password has been set.");
      }
    }
  }

  /**
   * Only dataName and filename are checked for null. versionOption and replaceColumn can still be
   * passed on as null.
   */
  public void loadData(String dataName, String filename, String versionOption, 
                       String replaceColumn) {
    // Only null counts as missing, so empty strings still reach graph.loadData despite the
    // message's wording.
    if (dataName != null && filename != null) {
      graph.loadData(dataName, filename, versionOption, replaceColumn);
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: A value passed in for the " + 
                           "loadData method is null or empty.");
      }
    }
  }

  public void setData(String dataName, String data) {
    // Both the data name and the data must be non-null. Empty strings are passed through.
    if (dataName != null && data != null) {
      graph.setData(dataName, data);
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: A value passed in for the " + 
                           "setData method is null or empty.");
      }
    }
  }  

  /**
   * connectURL, user and password are not checked, so they may be passed on as null. A null
   * query blocks the whole call.
   */
  public void setDBQuery(String dataName, String driverClass, String connectURL, 
                         String user, String password, 
                         String query) {
    // dataName, driverClass and query must all be non-null, otherwise the whole query is skipped.
    if (dataName != null && driverClass != null && query != null) {
      graph.setDBQuery(dataName, driverClass, connectURL, user, password, 
                       query);
    } else {
      if (debug || debugVerbose) {
        System.out.println("TagLib Exception: A value passed in for the " + 
                           "setDBQuery method is null or empty.");
      }
    }
  }  

  public void setUseLogData(String useLogData) {
    // The same null-or-"true" rule applies, so an empty UseLogData sub-tag turns this on.
    if (useLogData == null || useLogData.equalsIgnoreCase("true")) {
      graph.useLogData = true;
    } else {
      graph.useLogData = false;
    }
    if (debugVerbose) {
      System.out.println("TagLib DV: useLogData has been set to '" + 
                         useLogData + "'");
    }
  }

  public String getEmbeddingHTML() {
    // This returns whatever the embedder produces from the values set so far. doEndTag calls it
    // once to write the page output.
    return (graph.getEmbeddingHTML());
  }

  public int doStartTag() {
    // Buffering the body makes the container evaluate nested sub-tags, which call setters here
    // before doEndTag. The buffered body text itself is never written out by this class.
    return EVAL_BODY_BUFFERED;
  }

  /**
   * The HTML is written only here, after every sub-tag has set its values. Any output failure is
   * printed and swallowed, so the page still continues. The container may reuse this handler, so
   * the next use starts from a fresh embedder.
   */
  public int doEndTag() throws JspException {
    try {
      pageContext.getOut().println(this.getEmbeddingHTML());
    } catch (Exception e) {
      // This prints regardless of the debug flags.
      System.out.println("Exception caught in PopChartTagLib "+e);
    }
    graph = new PopChartEmbedder();
    // EVAL_PAGE lets the rest of the JSP page continue after the chart HTML.
    return EVAL_PAGE;
  }
}
