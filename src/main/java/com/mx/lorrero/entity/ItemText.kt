/*
 * A selectable text option with an id and a name. The no-argument constructor leaves both
 * lateinit, so reading them before they are set throws an exception.
 */
package com.mx.lorrero.entity

class ItemText {

    lateinit var id: String
    var isSelected = false
    lateinit var name: String

    constructor()

    constructor(id: String, name: String, isSelected: Boolean = false) {
        this.id = id
        this.isSelected = isSelected
        this.name = name
    }

    override fun toString(): String {
        return "ItemText(id='$id', isSelected=$isSelected, name='$name')"
    }


}
