package com.sylarel.pcis;

import com.sylarel.Corda5Embedder;

/**
 * This is the documentation for class 'PopChartEmbedder'. This
 * embedder Java class is one of several specific embedder
 * classes which has been configured for use as a
 * PopChart-Intelligent-Peer-Server.
 * 
 */

public class PopChartEmbedder extends Corda5Embedder {

  /**
   * Extra commands to be sent with the request; when set, they replace
   * extraCTSCommands before a request is made.
   */
  public String extraPCSCommands = null;

  /**
   * Parameters: fileName  (full name for server side image)
   */
  public void saveImageToPopChartServer(String fileName){
    // Overwrites extraCTSCommands for this and every later request; once set, any value put
    // directly into extraCTSCommands is lost.
    if (extraPCSCommands != null)
      extraCTSCommands = extraPCSCommands; // temporary transmission
    saveImageToCordaServer(fileName);
  }

  /**
   * Parameters: fileName  (full name for server side image)
   *             passwordM (user authorization to write this image)
   */
  public void saveImageToPopChartServer(String fileName, String passwordM){
    if (extraPCSCommands != null)
      extraCTSCommands = extraPCSCommands; // temporary transmission
    saveImageToCordaServer(fileName, passwordM);
  }

  /**
   * Sets the user specified PCS commands.
   * @param extraPCSCommands additional PCS commands
   */
  public void setExtraPCSCommands(String extraPCSCommands){
    // A null value stops the override, but extraCTSCommands keeps whatever was last copied into
    // it.
    this.extraPCSCommands = extraPCSCommands;
  }

  /**
   * @return  'Corda5EmbedderVersion'.
   */

  public String getPopChartEmbedderVersion() {
    return getCorda5EmbedderVersion();
  }

  /**
   * @return  'CordaEmbedderVersion'.
   */

  public String getPCEmbedderVersion() {
    return getCordaEmbedderVersion();
  }

  /**
   * Retrieves the embedding code, passing on any extra PCS commands.
   */

  public String getEmbeddingHTML() {
    // Copied just before the parent builds the request, so the parent reads the PCS commands in
    // place of the CTS ones.
    if (extraPCSCommands != null)
      extraCTSCommands = extraPCSCommands; // temporary transmission
    return super.getEmbeddingHTML();
  }

  /**
   * Returns the image data, passing on any extra PCS commands.
   */

  public byte[] getImageData()   {
    // Same copy as in getEmbeddingHTML, so image requests carry the same extra commands.
    if (extraPCSCommands != null)
      extraCTSCommands = extraPCSCommands; // temporary transmission
    return super.getImageData();
  }

}
