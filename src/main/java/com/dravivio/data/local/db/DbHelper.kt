package com.dravivio.data.local.db

/** The app's stored rows, as the screens read and write them. */
interface DbHelper
