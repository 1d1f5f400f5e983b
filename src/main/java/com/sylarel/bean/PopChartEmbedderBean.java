package com.sylarel.bean;

/**
 * This is the documentation for class 'PopChartEmbedderBean'. This
 * embedder Java class is one of several specific embedder
 * classes which has been configured for use as a
 * PopChart-Intelligent-Peer-Server.
 * 
 */

public class PopChartEmbedderBean extends CordaEmbedderBean {

  /**
   * Saves the generated image to the server under the given file name,
   * using the given password.
   */

  public void saveImageToPopChartServer(String fileName, String passwordM) {
    // Forwards the given password unchanged; PCISEmbedderBean passes its current password field
    // here.
    super.saveImageToCordaServer(fileName, passwordM);
  }

  /**
   * Returns this version of 'PopChartEmbedderBean'.
   */

  public String getPopChartEmbedderVersion() {
    return super.getCordaEmbedderVersion();
  }

  /**
   * Returns this version of 'PopChartEmbedderBean'.
   */

  public String getPCEmbedderVersion() {
    return super.getCordaEmbedderVersion();
  }

  /**
   * Sets the extra PCS commands to add on to whatever commands have
   * been previously specified.
   */

  public void setExtraPCSCommands(String commands) {
    // PCS commands are stored as CTS commands in the parent class.
    super.setExtraCTSCommands(commands);
  }

}
