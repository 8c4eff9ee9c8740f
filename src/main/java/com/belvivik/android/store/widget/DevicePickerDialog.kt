/*
 * Shows a bottom-sheet list of nine device names taken from string resources. Tapping a row passes
 * its position and text to selectCallback, and the dialog then dismisses itself.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvivik.android.store.R

class DevicePickerDialog(context: Context, val selectCallback: (Int, String) -> Unit) :
    BottomSheetDialog(context) {
    /**
     * Resolved on first access, which happens in onCreate when the adapter is built.
     */
    private val starArray: Array<String> by lazy {
        return@lazy arrayOf(
            context.getString(R.string.pair_list_device1),
            context.getString(R.string.pair_list_device2),
            context.getString(R.string.pair_list_device3),
            context.getString(R.string.pair_list_device4),
            context.getString(R.string.pair_list_device5),
            context.getString(R.string.pair_list_device6),
            context.getString(R.string.pair_list_device7),
            context.getString(R.string.pair_list_device8),
            context.getString(R.string.pair_list_device9),
        )
    }


    private fun onDeviceSelected(adapterView: AdapterView<*>, position: Int) {
        // Reads the label back from the adapter, so the text passed on always matches the row
        // tapped.
        val rep = adapterView.getItemAtPosition(position) as String
        selectCallback(position, rep)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_dialog_device)
        val listView = findViewById<ListView>(R.id.device_list)
        val adapter = ArrayAdapter<String>(
            context,
            R.layout.item_dropdown,
            devices()
        )
        // Safe calls leave the list empty instead of crashing if the layout has no device_list
        // view.
        listView?.setAdapter(adapter)
        listView?.setOnItemClickListener { parent, view, i, l ->
            onDeviceSelected(parent, i)
        }
    }

    fun devices(): Array<String> {
        return starArray
    }
}
