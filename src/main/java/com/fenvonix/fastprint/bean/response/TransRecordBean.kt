/*
 * Pairs code and msg with one page of Record entries and its paging counters.
 */
package com.fenvonix.fastprint.bean.response

data class TransRecordBean(
    val code: Int,
    val `data`: Data,
    val msg: String
) {
    /**
     * Shadows the top-level Data, so the data property above uses this nested type.
     */
    data class Data(
        val current: Int,
        val pages: Int,
        val records: List<Record>,
        val size: Int,
        val total: Int
    ) {
        /**
         * Each entry holds source and target parties and a Double money amount.
         */
        data class Record(
            val createTime: String,
            val id: Int,
            val money: Double,
            val source: Int,
            val sourceNick: String,
            val sourcePhone: String,
            val target: Int,
            val targetNick: String,
            val targetPhone: String
        )
    }
}
