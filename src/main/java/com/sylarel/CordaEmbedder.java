package com.sylarel;

/** Class for processing a single chart or a collection of charts/graphs.
*/
public class CordaEmbedder extends Corda5Embedder {

}
