/*
 * Shows the found networks as a checklist built with framework layouts only. Each row's tick shows
 * the stored enabled state, and a tap stores the new state through Bravovia.
 */
package io.bravovia

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

/** Lists the found networks, ticked while enabled; unticking one disables it. Framework layouts only. */
class AdaptersActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Adapters"
        val networks = Bravovia.found()
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // Rows follow the order of found(), so row i is networks[i] in the lines below.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, networks.map { it.id })
        networks.forEachIndexed { i, network -> list.setItemChecked(i, !Bravovia.isDisabled(this, network)) }
        // In multiple-choice mode the list toggles the tick before calling this listener, so an
        // unticked row means the network is now disabled.
        list.setOnItemClickListener { _, _, i, _ -> Bravovia.disableNetwork(this, networks[i], !list.isItemChecked(i)) }
        setContentView(list)
    }
}
