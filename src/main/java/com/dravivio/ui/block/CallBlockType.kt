package com.dravivio.ui.block

/** What a CallBlockModel blocks: one number, or every number of a country's dial code. */
enum class CallBlockType(val code: Int) {
    /**
     * The code is what CallBlockModel.type holds, so renumbering changes the meaning of saved
     * entries.
     */
    DEFAULT(0),
    COUNTRY(1);

    fun getBlockTypeInt(): Int = code
}
