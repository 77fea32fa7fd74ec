package com.dravivio.data.local.db

import javax.inject.Inject

/** DbHelper over the ActiveAndroid tables. */
class AppDbHelper @Inject constructor() : DbHelper
