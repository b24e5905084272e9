/*
 * An EditText that swaps any filters it is given for one fresh MoneyValueFilter, whose decimal
 * places digits then sets.
 */
package vc.xandroid.core.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

class MoneyEditText(context: Context?, attrs: AttributeSet?) : EditText(context, attrs) {
    private lateinit var moneyValueFilter: MoneyValueFilter
    override fun setFilters(filters: Array<out InputFilter>) {
        val moneyValueFilter = MoneyValueFilter()
        this.moneyValueFilter = moneyValueFilter
        // Passed filters are dropped; each call also resets the place limit to 2.
        super.setFilters(arrayOf(moneyValueFilter))
    }

    /**
     * Needs setFilters to have run first, since the filter field is assigned there.
     */
    fun digits(d: Int): MoneyEditText {
        this.moneyValueFilter.digits(d)
        return this
    }

}
