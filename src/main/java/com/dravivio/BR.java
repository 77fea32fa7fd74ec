package com.dravivio;

/** Data-binding variable ids (hand-kept in the generated form; the screens hard-code viewModel = 4). */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 4;
}
