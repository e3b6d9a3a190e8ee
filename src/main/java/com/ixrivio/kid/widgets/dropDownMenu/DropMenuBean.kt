package com.ixrivio.kid.widgets.dropDownMenu

/**
 * One row of a drop-down menu: the id reported back and the text shown.
 */
class DropMenuBean(val id: String, val text: String)
