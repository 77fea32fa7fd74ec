package com.dravivio.utils.country_provider

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dravivio.R
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale
import javax.inject.Inject

/**
 * Lets the user pick a country: libphonenumber's regions with the locale's country names and their
 * dial codes, filtered by what is typed in the search field.
 */
class CountryProvider @Inject constructor() {

    interface CountryCallback {
        fun onCountrySelected(name: String, countryCode: String, dialCode: String)
    }

    class Country(val name: String, val countryCode: String, val dialCode: String) {
        override fun toString() = "$name ($countryCode) $dialCode"
    }

    fun showCountryDialog(fm: FragmentManager, callback: CountryCallback) {
        CountryDialog().also { it.callback = callback }.show(fm, CountryDialog.TAG)
    }

    /** Every region libphonenumber knows, by name in the default locale. */
    fun getCountries(): List<Country> {
        val util = PhoneNumberUtil.getInstance()
        return util.supportedRegions
            .map { Country(Locale("", it).displayCountry, it, "+" + util.getCountryCodeForRegion(it)) }
            .sortedBy { it.name }
    }

    class CountryDialog : DialogFragment() {
        companion object {
            const val TAG = "CountryDialog"
        }

        var callback: CountryCallback? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_country_picker, null)
            val countries = CountryProvider().getCountries()
            val adapter = object : ArrayAdapter<Country>(requireContext(), android.R.layout.simple_list_item_1, ArrayList(countries)) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val row = super.getView(position, convertView, parent) as TextView
                    val country = getItem(position)!!
                    row.setOnClickListener {
                        dismiss()
                        callback?.onCountrySelected(country.name, country.countryCode, country.dialCode)
                    }
                    return row
                }
            }
            view.findViewById<ListView>(R.id.listCountries).adapter = adapter
            view.findViewById<EditText>(R.id.edtCountrySearch).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val query = s.toString().trim()
                    adapter.clear()
                    adapter.addAll(countries.filter {
                        it.name.contains(query, true) || it.countryCode.equals(query, true) || it.dialCode.contains(query)
                    })
                }
            })
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.call_block_country_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        }
    }
}
