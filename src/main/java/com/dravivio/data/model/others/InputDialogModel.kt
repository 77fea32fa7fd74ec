package com.dravivio.data.model.others

/** What the number-input dialog hands to its host: the number as typed. */
class InputDialogModel(val number: String)
