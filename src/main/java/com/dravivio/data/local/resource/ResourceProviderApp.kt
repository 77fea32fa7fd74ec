package com.dravivio.data.local.resource

import android.content.Context
import javax.inject.Inject

/** Gives view models the app's resources without handing them a Context. */
class ResourceProviderApp @Inject constructor(private val mContext: Context)
