/*
 * A picker entry whose shown text is its name. When the one-argument constructor is used, id stays
 * an empty string.
 */
package com.mx.lorrero.entity

import com.contrarywind.interfaces.IPickerViewData

class ItemPicker : IPickerViewData {

    var id = ""
    var name: String

    constructor(name: String) {
        this.name = name
    }

    constructor(id: String, name: String) {
        this.id = id
        this.name = name
    }


    override fun getPickerViewText(): String {
        return name
    }
}
