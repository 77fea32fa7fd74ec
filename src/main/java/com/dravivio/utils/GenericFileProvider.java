package com.dravivio.utils;

import androidx.core.content.FileProvider;

/**
 * Plain FileProvider subclass.
 */
public class GenericFileProvider extends FileProvider
{
}
