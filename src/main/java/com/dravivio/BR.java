package com.dravivio;

/** Data-binding variable ids (hand-kept in the generated form). */
public class BR {
  public static final int _all = 0;

  /**
   * This is the id convertBrIdToString names, alongside _all.
   */
  public static final int viewModel = 4;
}
