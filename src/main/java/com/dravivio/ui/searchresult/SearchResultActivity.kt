/*
 * Shows a vertical list of caller-lookup search results handed over in an Intent, and lets the
 * user ask for more pages. createIntent packs the results, page count, input number and country
 * code as extras. onCreate unpacks them, and setUp wires the injected adapter and layout manager
 * to the list and passes the results to the view model. A "view more" tap in the adapter reaches
 * the view model through onViewMoreClick, and the view model's callback onMoreResultsLoaded clears
 * the adapter.
 */
package com.dravivio.ui.searchresult

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravivio.BR
import com.dravivio.DraviVio
import com.dravivio.R
import com.dravivio.ViewModelProviderFactory
import com.dravivio.data.model.db.SearchModel
import com.dravivio.databinding.ActivitySearchResultBinding
import com.dravivio.ui.base.BaseActivity
import javax.inject.Inject

class SearchResultActivity : BaseActivity<ActivitySearchResultBinding, SearchResultViewModel>(),
    SearchResultNavigator, View.OnClickListener, SearchResultAdapter.ResultAdapterListener {

    companion object {
        private val EXTRA_ITEMS = "ITEMS"
        private val EXTRA_PAGES = "PAGES"
        private val EXTRA_INPUT_NUMBER = "INPUT_NUMBER"
        private val EXTRA_COUNTRY_CODE = "COUNTRY_CODE"

        /**
         * The result list goes in as a Serializable extra under EXTRA_ITEMS, and onCreate reads it
         * back with getSerializableExtra under the same key. The two sides must keep matching key
         * names.
         */
        fun createIntent(
            context: Context,
            callerIdModels: ArrayList<SearchModel>,
            inputNumber: String,
            countryCode: String,
            pageNumber: Int
        ): Intent {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra(EXTRA_ITEMS, callerIdModels)
            intent.putExtra(EXTRA_PAGES, pageNumber)
            intent.putExtra(EXTRA_INPUT_NUMBER, inputNumber)
            intent.putExtra(EXTRA_COUNTRY_CODE, countryCode)
            return intent
        }
    }

    @Inject
    internal lateinit var mResultAdapter: SearchResultAdapter
    @Inject
    internal lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mCallerIdModels: ArrayList<SearchModel>
    lateinit var mViewModel: SearchResultViewModel
    private lateinit var mActivityResultBinding: ActivitySearchResultBinding
    private var phoneNumber: String? = null
    /**
     * Stays 1 when the Intent carries no extras, and getInt also falls back to 1 when the key is
     * absent.
     */
    private var pages = 1
    private var countryCode = ""

    private fun closeActivity() {
        finish()
    }

    @Inject
    lateinit var factory: ViewModelProviderFactory

    override val bindingVariable: Int
        get() = BR.viewModel

    override val layoutId: Int
        get() = R.layout.activity_search_result

    override val viewModel: SearchResultViewModel
        get() {
            // Each read asks ViewModelProviders, which gives back the same instance for this
            // activity, and caches it in mViewModel for the other methods.
            mViewModel = ViewModelProviders.of(this, factory).get(SearchResultViewModel::class.java)
            return mViewModel
        }

    override fun handleError(t: Throwable) {
        Toast.makeText(this, R.string.some_error_occurred, Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // Compares by view identity. In setUp this listener is registered only on the back button.
        if (v == findViewById<ImageButton>(R.id.btnBackSettings)) {
            closeActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityResultBinding = getViewDataBinding()!!
        // mViewModel is lateinit and is assigned only by the viewModel getter, so that getter must
        // already have run by this point.
        mViewModel.setNavigator(this)
        // Extras are effectively required, because setUp reads mCallerIdModels and it is assigned
        // only inside this block.
        intent?.extras?.let {
            mCallerIdModels = intent.getSerializableExtra(EXTRA_ITEMS) as ArrayList<SearchModel>
            pages = it.getInt(EXTRA_PAGES, 1)
            phoneNumber = it.getString(EXTRA_INPUT_NUMBER)
            // The `!!` makes the country code mandatory: an Intent without it throws here.
            countryCode = it.getString(EXTRA_COUNTRY_CODE)!!
        }
        setUp()
    }

    private fun setUp() {
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mActivityResultBinding.listSearchResultItems.layoutManager = mLayoutManager
        mActivityResultBinding.listSearchResultItems.itemAnimator = DefaultItemAnimator()
        mActivityResultBinding.listSearchResultItems.adapter = mResultAdapter
        mViewModel.setCallerIdModels(mCallerIdModels)
        // Hands the page count from the Intent to the adapter.
        mResultAdapter.setPages(pages)
        mResultAdapter.setListener(this)
        mActivityResultBinding.btnBackSettings.setOnClickListener(this)
    }

    override fun onViewMoreClick(pageNumber: Int) {
        (application as DraviVio).initDagger(application as DraviVio)
        // phoneNumber must have arrived through EXTRA_INPUT_NUMBER, or the `!!` throws.
        mViewModel.loadMoreResults(phoneNumber!!, pageNumber, countryCode)
    }

    override fun onMoreResultsLoaded() {
        // Clearing alone does not redraw the list, so notifyDataSetChanged follows it.
        mResultAdapter.clear()
        mResultAdapter.notifyDataSetChanged()
    }

}
